package com.xiaomi.gameboosterglobal.common.storage.room

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey

@Entity(tableName = "games")
class Game(
    @PrimaryKey
    val pkg: String,
    @ColumnInfo
    val category: Int
) {

    /**
     * Unlike the list entities, equality also compares category.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Game) return false
        return pkg == other.pkg && category == other.category
    }

    /**
     * For pkg hash h and category 3 this gives 31*h + 3.
     */
    override fun hashCode(): Int {
        var result = pkg.hashCode()
        result = 31 * result + category
        return result
    }

    override fun toString(): String {
        return "Game(pkg=$pkg, category=$category)"
    }

    companion object {
        /**
         * Values of category, by which the server's library sorts the apps it knows: an app that
         * helps with games, or one that games come from, is not a game to boost. Any other value,
         * such as 0, is a game.
         */
        const val CATEGORY_GAME_HELPER = 1
        const val CATEGORY_GAME_SOURCE = 2
    }
}
