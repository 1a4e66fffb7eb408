/*
 * Room data access for the blackListGames table, keyed by package name. Rows are added without
 * overwriting, removed by package or all at once, and read back as a raw Cursor or as a count.
 */
package com.xiaomi.gameboosterglobal.common.storage.room

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query
import android.database.Cursor

@Dao
interface BlackListDao {
    /**
     * With IGNORE, a package already present is skipped, and its slot in the returned list holds
     * -1 instead of a row id.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertAll(games: List<BlackListGame>): List<Long>

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(game: BlackListGame): Long

    @Query("DELETE FROM blackListGames WHERE pkg in (:pkgs)")
    fun deleteByPkgs(vararg pkgs: String): Int

    @Query("SELECT * FROM blackListGames")
    fun queryAll(): Cursor

    @Query("SELECT COUNT(*) FROM blackListGames WHERE pkg=:pkg")
    fun hasPkg(pkg: String): Boolean

    /**
     * Deletes every row and returns how many there were.
     */
    @Query("DELETE FROM blackListGames")
    fun deleteAll(): Int

    @Query("SELECT COUNT(*) FROM blackListGames")
    fun count(): Int
}
