/*
 * Header block of a server reply; code defaults to -1, other fields to zero or null.
 */
package com.xiaomi.gameboosterglobal.common.http

import com.xiaomi.gameboosterglobal.common.annotation.Keep

@Keep
data class Head (
        var code: Int = -1,
        var status: Int = 0,
        var msg: String? = null,
        var time: Long = 0
)
