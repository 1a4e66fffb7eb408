/*
 * One cell of a multi-type grid adapter: getItemType picks the layout from the two constructor
 * values, so a bare GridGameItem() is an add slot and GridGameItem(isEmpty = true) is a filler.
 */
package com.xiaomi.gameboosterglobal.home.model

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.xiaomi.gameboosterglobal.common.storage.room.BoostedGame

class GridGameItem(val gameInfo: BoostedGame? = null, private val isEmpty: Boolean = false) : MultiItemEntity {
    // 2: empty filler, 1: add slot, 0: game
    override fun getItemType(): Int {
        return when {
            // The empty flag takes precedence, even when gameInfo is set.
            isEmpty -> 2
            gameInfo == null -> 1
            else -> 0
        }
    }
}
