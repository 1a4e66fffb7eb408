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

    @Query("DELETE FROM boostedgame WHERE pkg in (:pkgs)")
    fun deleteByPkgs(vararg pkgs: String): Int

    /**
     * Matches by pkg and returns the number of rows changed, which is 0 when pkg is absent.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(boostedGame: BoostedGame): Int

    @Query("SELECT * from boostedgame ORDER BY pkg DESC")
    fun queryAll(): Cursor

    @Query("SELECT * from boostedgame ORDER BY pkg DESC")
    fun getAll(): List<BoostedGame>

    @Query("SELECT pkg from boostedgame")
    fun getAllPkgs(): List<String>

    @Query("SELECT COUNT(*) FROM boostedgame WHERE pkg=:pkg")
    fun hasPkg(pkg: String): Boolean

    @Query("SELECT * from boostedgame WHERE pkg in (:pkgs)")
    fun queryByPkgs(vararg pkgs: String): Cursor

    @Query("SELECT * from boostedgame WHERE pkg=:pkg")
    fun getByPkg(pkg: String): BoostedGame?

    @Query("SELECT COUNT(*) from boostedgame")
    fun count2(): Int

    /**
     * count(column) skips only NULLs, so an empty path still counts. The aliases must match the
     * BoostedGameStat constructor names.
     */
    @Query("SELECT count(pkg) as total, count(iconPath) as iconTotal, count(lanIconPath) as lanIconTotal from boostedgame")
    fun getStat(): BoostedGameStat
}
