package com.xiaomi.gameboosterglobal.common.storage.room

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import com.xiaomi.gameboosterglobal.common.app.GameApp
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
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
        val app = RuntimeEnvironment.getApplication()
        for (pkg in listOf("com.supercell.clashofclans", "com.google.android.play.games", "org.example.notes")) {
            shadowOf(app.packageManager).installPackage(PackageInfo().apply {
                packageName = pkg
                applicationInfo = ApplicationInfo().apply { packageName = pkg }
            })
        }
        val db = DbHelper.getDatabase()
        onWorker {
            assertEquals(2, db.openHelper.readableDatabase.version)
            assertTrue(db.gameDao().hasPkgInCategory("com.google.android.play.games", Game.CATEGORY_GAME_SOURCE))
        }
        // The installed games are identified in the background.
        var boosted = emptyList<String>()
        for (i in 1..50) {
            boosted = onWorker { db.boostedGameDao().getAllPkgs() }
            if (boosted.isNotEmpty()) break
            Thread.sleep(100)
        }
        assertEquals(listOf("com.supercell.clashofclans"), boosted)
    }
}

/**
 * Starts storage as the app does, GameApp first, and empties the lists: the database is one for the
 * whole test JVM, opened by the test that used it first.
 */
internal fun emptyStorage(): GBGDatabase {
    GameApp.init(RuntimeEnvironment.getApplication())
    val db = DbHelper.getDatabase()
    onWorker {
        db.boostedGameDao().deleteAll()
        db.blackListDAO().deleteAll()
        db.whiteListDAO().deleteAll()
    }
    return db
}

/**
 * Runs block on a worker thread, since Room refuses the main thread, and rethrows its failure.
 */
internal fun <T> onWorker(block: () -> T): T {
    val executor = Executors.newSingleThreadExecutor()
    try {
        return executor.submit(block).get()
    } catch (e: ExecutionException) {
        throw e.cause!!
    } finally {
        executor.shutdown()
    }
}
