/*
 * Server reply envelope: a header block plus the payload as raw text.
 */
package com.xiaomi.gameboosterglobal.common.http

import com.xiaomi.gameboosterglobal.common.annotation.Keep

@Keep
data class Result(
        var data: String? = null,
        var head: Head
)
