/*
 * Pairs a package name with a state and a category.
 */
package com.xiaomi.gameboosterglobal.bean

import com.xiaomi.gameboosterglobal.common.annotation.Keep

@Keep
data class GameInfo(

        val pkgName: String,

        val state: Int,

        val category: Int
) {
    companion object {
        /**
         * Values for state.
         */
        const val STATE_OFFLINE = 0
        const val STATE_ONLINE = 1
    }
}
