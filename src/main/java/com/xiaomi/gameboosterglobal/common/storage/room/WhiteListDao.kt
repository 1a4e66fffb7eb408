/*
 * Room access to whiteListApps: insert one package without overwriting, delete some or all, and
 * read rows through a Cursor or as a count.
 */
package com.xiaomi.gameboosterglobal.common.storage.room

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query
import android.database.Cursor

@Dao
interface WhiteListDao {
    /**
     * A package already present is skipped, and -1 comes back in place of a row id.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(app: WhiteListApp): Long

    @Query("DELETE FROM whiteListApps WHERE pkg in (:pkgs)")
    fun deleteByPkgs(vararg pkgs: String): Int

    @Query("SELECT * FROM whiteListApps")
    fun queryAll(): Cursor

    /**
     * Deletes every row and returns how many there were.
     */
    @Query("DELETE FROM whiteListApps")
    fun deleteAll(): Int

    @Query("SELECT COUNT(*) FROM whiteListApps")
    fun count(): Int
}
