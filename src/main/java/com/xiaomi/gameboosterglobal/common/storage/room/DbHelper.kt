/*
 * Creates the Room database when DbHelper is first touched. On first use it copies a prebuilt
 * database file from the assets into the databases directory, then opens it through Room with a
 * migration from version 1. It then starts a background fill of the games data. getDatabase only
 * hands out the instance built in init.
 */
package com.xiaomi.gameboosterglobal.common.storage.room

import android.arch.persistence.db.SupportSQLiteDatabase
import android.arch.persistence.room.Room
import android.arch.persistence.room.migration.Migration
import android.content.Context
import com.xiaomi.gameboosterglobal.common.app.GameApp
import com.xiaomi.gameboosterglobal.common.manager.GameIdentifyManager
import com.xiaomi.gameboosterglobal.common.storage.prefs.CommonPrefs
import com.xiaomi.gameboosterglobal.util.GameLog
import java.io.FileOutputStream
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Runs no SQL and only logs, so a version-1 file is opened as version 2 with its tables as they
 * are.
 */
private val migration1To2: Migration = object : Migration(1, 2) {
    override fun migrate(database: SupportSQLiteDatabase) {
        GameLog.logMessage("migrate from version 1 to 2 ")
    }
}

object DbHelper {

    private lateinit var database: GBGDatabase

    init {
        // Read before the copy, which sets the flag.
        val firstUse = !CommonPrefs.hasInitAssetDb()
        if (firstUse) {
            copyDatabase(GameApp.getApplication(), "gameboosterglobal.db")
        }

        // The migration also serves a file copied by an earlier version of the app, still at
        // version 1.
        database = Room.databaseBuilder(
            GameApp.getApplication(),
            GBGDatabase::class.java, "gameboosterglobal.db"
        ).addMigrations(migration1To2).build()

        if (firstUse) {
            // Runs on a background dispatcher and is not awaited, so early readers may reach the
            // database before the insert ends.
            CoroutineScope(GameApp.multiThreadDispatcherLazy).launch {
                GameIdentifyManager.insertAllGames()
            }
        }
    }

    fun getDatabase(): GBGDatabase {
        return database
    }

    // Copies the bundled database from the assets unless it already exists.
    private fun copyDatabase(context: Context, name: String) {
        try {
            val dbFile = context.getDatabasePath(name)
            if (dbFile.exists()) {
                return
            }
            // The databases directory may not exist before Room first opens a database there.
            dbFile.parentFile.mkdirs()
            GameLog.logMessage("Start to copy database")
            val input = context.assets.open(name)
            val output = FileOutputStream(dbFile)
            // use closes both streams even when the copy throws.
            input.use { ipt ->
                output.use { out -> ipt.copyTo(out) }
            }
            CommonPrefs.setHasInitAssetDb(true)
            GameLog.logMessage(
                "Success to copy database"
            )
        } catch (e: IOException) {
            // The flag stays unset on failure, so the next start tries the copy again.
            e.printStackTrace()
            // A partial copy is removed, so Room never opens a truncated file.
            context.getDatabasePath(name).delete()
            GameLog.logErrorMessage(
                "Fail to copy database"
            )
        }
    }
}
