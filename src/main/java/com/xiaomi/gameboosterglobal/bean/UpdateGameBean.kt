/*
 * Holds one page of game entries, with a last-page flag, a count and a data version.
 */
package com.xiaomi.gameboosterglobal.bean

import com.xiaomi.gameboosterglobal.common.annotation.Keep

@Keep
data class UpdateGameBean(val lastPage: Boolean, val dataVersion: String, val count: Int, val list: MutableList<GameInfo>?)
