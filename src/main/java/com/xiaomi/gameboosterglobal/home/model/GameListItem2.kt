package com.xiaomi.gameboosterglobal.home.model

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.xiaomi.gameboosterglobal.common.storage.room.BoostedGame

class GameListItem2(val gameInfo: BoostedGame? = null, private val isBanner: Boolean = false) : MultiItemEntity {
    companion object {

    }

    // 2: banner, 1: empty slot, 0: game
    override fun getItemType(): Int {
        return when {
            // The banner flag takes precedence, even when gameInfo is set.
            isBanner -> 2
            gameInfo == null -> 1
            else -> 0
        }
    }
}
