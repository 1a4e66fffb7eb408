/*
 * Room database declaration of four tables at schema version 2, which must equal the target of the
 * migration DbHelper registers; Room generates the body of each DAO getter.
 */
package com.xiaomi.gameboosterglobal.common.storage.room

import android.arch.persistence.room.Database
import android.arch.persistence.room.RoomDatabase

@Database(
    entities = [Game::class, BoostedGame::class, BlackListGame::class, WhiteListApp::class],
    version = 2
)
abstract class GBGDatabase : RoomDatabase() {

    abstract fun gameDao(): GameDao

    abstract fun boostedGameDao(): BoostedGameDao

    abstract fun blackListDAO(): BlackListDao
    abstract fun whiteListDAO(): WhiteListDao
}
