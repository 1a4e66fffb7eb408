package com.xiaomi.gameboosterglobal.common.storage.room

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey

@Entity(tableName = "game")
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
    }
}
