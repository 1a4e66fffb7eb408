/*
 * Holds a count and a nullable list of icon entries.
 */
package com.xiaomi.gameboosterglobal.bean

import com.xiaomi.gameboosterglobal.common.annotation.Keep

@Keep
data class BigIconBean(

    val count: Int = 0,

    val list: MutableList<IconInfo>?
)
