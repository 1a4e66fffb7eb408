package com.xiaomi.gameboosterglobal.common.storage.room

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query
import android.arch.persistence.room.Update
import android.database.Cursor

@Dao
interface BoostedGameDao {
    /**
     * REPLACE deletes any row with the same pkg and inserts the new one, overwriting every column.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(boostedGames: List<BoostedGame>): List<Long>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(boostedGame: BoostedGame): Long

    @Query("DELETE FROM boostedGames WHERE pkg in (:pkgs)")
    fun deleteByPkgs(vararg pkgs: String): Int

    /**
     * Matches by id and returns the number of rows changed, which is 0 when id is absent.
     */
    @Update
    fun update(boostedGame: BoostedGame): Int

    @Query("SELECT * from boostedGames ORDER BY id DESC")
    fun queryAll(): Cursor

    /**
     * Games that still lack an icon or a landscape icon, NULL or empty.
     */
    @Query("SELECT * FROM boostedGames WHERE iconPath IS NULL OR iconPath = '' OR lanIconPath IS NULL OR lanIconPath = ''")
    fun queryGamesMissingBigIcon(): List<BoostedGame>

    @Query("SELECT pkg from boostedGames")
    fun getAllPkgs(): List<String>

    @Query("SELECT COUNT(*) FROM boostedGames WHERE pkg=:pkg")
    fun hasPkg(pkg: String): Boolean

    @Query("SELECT * from boostedGames WHERE pkg in (:pkgs) ORDER BY id DESC")
    fun queryByPkgs(vararg pkgs: String): Cursor

    @Query("SELECT * from boostedGames WHERE pkg=:pkg")
    fun getByPkg(pkg: String): BoostedGame?

    /**
     * Deletes every row and returns how many there were.
     */
    @Query("DELETE FROM boostedGames")
    fun deleteAll(): Int

    @Query("SELECT COUNT(*) from boostedGames")
    fun count(): Int

    /**
     * NULL and empty paths both count 0. The aliases must match the BoostedGameStat constructor
     * names.
     */
    @Query("select count(*) total, sum(case when iconPath <> '' then 1 else 0 end) iconTotal, sum(case when lanIconPath <> '' then 1 else 0 end) lanIconTotal from boostedGames")
    fun getStat(): BoostedGameStat
}
