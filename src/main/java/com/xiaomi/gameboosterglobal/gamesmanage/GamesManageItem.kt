/*
 * Row model for a multi-type list adapter. getItemType returns the type fixed at construction, and
 * only rows built from a BoostedGame carry a game. isSelected is the one field that can change
 * afterwards.
 */
package com.xiaomi.gameboosterglobal.gamesmanage

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.xiaomi.gameboosterglobal.common.storage.room.BoostedGame

class GamesManageItem: MultiItemEntity {

    val title: String

    var game: BoostedGame? = null
        /**
         * Private setter: only the game constructor assigns it.
         */
        private set

    var isSelected: Boolean = false
    val type: Int

    /**
     * Game rows use item type 1 and an empty title. An id above 0 marks a stored game, so it
     * starts selected.
     */
    constructor(game: BoostedGame) : this(1, "") {
        this.game = game
        this.isSelected = (game.id > 0)
    }

    /**
     * Rows built here keep game null.
     */
    constructor(type: Int, title: String) {
        this.title = title
        this.type = type
    }

    override fun getItemType(): Int {
        return type
    }
}
