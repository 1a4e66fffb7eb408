/*
 * Exercises DbHelper.getDatabase on a fresh install and after an update. The first test installs
 * three apps and opens the database. It expects schema version 2 and a bundled game-source row,
 * and later a boosted list filled in the background. The second plants the bundled asset at
 * version 1 and marks it as already copied, so opening has to migrate that file rather than copy
 * it again.
 */
package com.xiaomi.gameboosterglobal.common.storage.room

import android.database.sqlite.SQLiteDatabase
import com.xiaomi.gameboosterglobal.common.storage.prefs.CommonPrefs
import com.xiaomi.gameboosterglobal.idleUntil
import com.xiaomi.gameboosterglobal.installApp
import com.xiaomi.gameboosterglobal.onWorker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * Instrumenting this package gives the test a sandbox of its own, so DbHelper, one object per class
 * loader, has its first use here, as on a fresh install.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.xiaomi.gameboosterglobal.common.storage.room"])
class DbHelperTest {

    @Test
    fun firstUseCopiesTheBundledLibraryAndBoostsTheInstalledListedGames() {
        // Only the first package is expected on the boosted list at the end. The second is checked
        // below to sit in the library under CATEGORY_GAME_SOURCE, which does not make it boosted.
        for (pkg in listOf("com.supercell.clashofclans", "com.google.android.play.games", "org.example.notes")) {
            installApp(pkg, pkg, launchable = false)
        }
        val db = DbHelper.getDatabase()
        onWorker {
            assertEquals(2, db.openHelper.readableDatabase.version)
            assertTrue(db.gameDao().hasPkgInCategory("com.google.android.play.games", Game.CATEGORY_GAME_SOURCE))
        }
        // The installed games are identified in the background.
        var boosted = emptyList<String>()
        // Polls until the background work has written at least one package. Reading straight away
        // could see an empty list.
        idleUntil {
            boosted = onWorker { db.boostedGameDao().getAllPkgs() }
            boosted.isNotEmpty()
        }
        // Exactly one package, so neither the game-source entry nor the third app was boosted.
        assertEquals(listOf("com.supercell.clashofclans"), boosted)
    }

    /**
     * After an update, the library copied by an earlier version is still at version 1. (Another
     * instrumented package gives this test a sandbox, and a DbHelper, of its own.)
     */
    @Test
    @Config(instrumentedPackages = ["com.xiaomi.gameboosterglobal.common.storage.prefs"])
    fun libraryCopiedByAnEarlierVersionIsMigrated() {
        val app = RuntimeEnvironment.getApplication()
        val file = app.getDatabasePath("gameboosterglobal.db")
        file.parentFile!!.mkdirs()
        // Writes the bundled asset byte for byte to the path DbHelper opens, as an earlier install
        // would have left it.
        app.assets.open("gameboosterglobal.db").use { input -> file.outputStream().use { input.copyTo(it) } }
        // Sets the SQLite user_version back to 1, so opening sees an old schema and must bring it
        // to 2.
        SQLiteDatabase.openDatabase(file.path, null, SQLiteDatabase.OPEN_READWRITE).use { it.version = 1 }
        // With the copied flag set, the asset should not be copied again, so the version 2 checked
        // below comes from migrating this file.
        CommonPrefs.setHasInitAssetDb(true)

        val db = DbHelper.getDatabase()
        onWorker {
            assertEquals(2, db.openHelper.readableDatabase.version)
            // Rows from the planted file survive the migration.
            assertTrue(db.gameDao().hasPkg("com.supercell.clashofclans"))
        }
    }
}
