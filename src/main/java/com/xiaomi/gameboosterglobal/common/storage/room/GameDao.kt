/*
 * Room access to the games library: add or overwrite one package's category, remove it, and test
 * whether a package is present, in general or under one category.
 */
package com.xiaomi.gameboosterglobal.common.storage.room

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query

@Dao
interface GameDao {
    /**
     * REPLACE overwrites the category of a package already present.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(game: Game): Long

    @Query("DELETE FROM games WHERE pkg = :pkg")
    fun deleteByPkg(pkg: String): Int

    /**
     * Room turns the count into a Boolean, true for any nonzero value.
     */
    @Query("SELECT COUNT(*) FROM games WHERE pkg=:pkg")
    fun hasPkg(pkg: String): Boolean

    /**
     * Whether the library sorts pkg under category, one of the Game.CATEGORY_ values.
     */
    @Query("SELECT COUNT(*) FROM games WHERE pkg = :pkg AND category = :category")
    fun hasPkgInCategory(pkg: String, category: Int): Boolean
}
