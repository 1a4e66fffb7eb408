/*
 * Runs the game library sync against the replacement server in three ways: the JobService path end
 * to end, the device id kept in CommonPrefs, and the private paged fetch called by reflection.
 * setUp points requests at that server, clears storage and leaves only the retired game among the
 * library rows named here. tearDown clears the gbg.base.url system property. Results are read
 * through the game and boosted game DAOs and the version code stored in CommonPrefs.
 */
package com.xiaomi.gameboosterglobal.service

import android.app.Application
import android.app.job.JobParameters
import android.os.Parcel
import com.xiaomi.gameboosterglobal.common.storage.prefs.CommonPrefs
import com.xiaomi.gameboosterglobal.common.storage.room.DbHelper
import com.xiaomi.gameboosterglobal.common.storage.room.Game
import com.xiaomi.gameboosterglobal.emptyStorage
import com.xiaomi.gameboosterglobal.idleUntil
import com.xiaomi.gameboosterglobal.installApp
import com.xiaomi.gameboosterglobal.onWorker
import com.xiaomi.gameboosterglobal.useReplacementServer
import com.xiaomi.gameboosterglobal.util.DeviceInfo
import io.reactivex.Single
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The library sync against the replacement server in stubs/server, whose data file adds and
 * removes games at versions 1546300800000 (racer, puzzle, shooter, gametools), 1548979200000
 * (retired removed, tower) and 1551398400000 (soccer, shooter removed).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GameListSyncTest {
    /**
     * A getter, so each use takes the DAO from the database as it is at that moment.
     */
    private val games get() = DbHelper.getDatabase().gameDao()

    @Before
    fun setUp() {
        useReplacementServer()
        emptyStorage()
        // The database outlives a test: the library's games go back to how a client at the
        // default version has them.
        onWorker {
            for (pkg in listOf("racer", "puzzle", "shooter", "gametools", "tower", "soccer")) {
                games.deleteByPkg("com.example.$pkg")
            }
            games.insert(Game("com.example.retired", 0))
        }
    }

    @After
    fun tearDown() {
        System.clearProperty("gbg.base.url")
    }

    /** Installed games that the new library lists are boosted, but not a game helper (gametools). */
    @Test
    fun syncJobAppliesTheLibraryAndFetchesIconsOfBoostedGames() {
        installApp("com.example.racer", "Racer", launchable = false)
        installApp("com.example.gametools", "Game Tools", launchable = false)
        CommonPrefs.markPrivacyAgreementAgreed()
        val service = Robolectric.setupService(GameJobService::class.java)

        // onStartJob returning true means the job goes on after the call returns, so the test
        // waits on the shadow's finished flag.
        assertTrue(service.onStartJob(JobParameters.CREATOR.createFromParcel(Parcel.obtain())))
        idleUntil { shadowOf(service).isJobFinished }

        onWorker {
            for (pkg in listOf("racer", "puzzle", "tower", "soccer")) {
                assertTrue(pkg, games.hasPkg("com.example.$pkg"))
            }
            assertFalse(games.hasPkg("com.example.retired"))
            assertFalse(games.hasPkg("com.example.shooter"))
            val boosted = DbHelper.getDatabase().boostedGameDao()
            val racer = boosted.getByPkg("com.example.racer")!!
            // Both icon paths hold the fetched image as a base64 PNG data URI rather than a file
            // path.
            assertTrue(racer.iconPath.startsWith("data:image/png;base64,"))
            assertTrue(racer.lanIconPath.startsWith("data:image/png;base64,"))
            assertNull(boosted.getByPkg("com.example.gametools"))
        }
        // The stored version code ends at the last version on the server.
        assertEquals("1551398400000:0", CommonPrefs.getGameLibVersionCode())
    }

    /** Each request names the phone: two phones of one model get their own ids, each kept once made. */
    @Test
    fun eachInstallGetsADeviceIdOfItsOwn() {
        val first = DeviceInfo.deviceId
        assertEquals(first, DeviceInfo.deviceId)
        // The first two reads agree, so the id is kept once made; clearing the stored uuid yields
        // a new one, so the id rests on that uuid.
        CommonPrefs.setUuid("")
        assertNotEquals(first, DeviceInfo.deviceId)
    }

    /**
     * The app asks for 200 changes a page and the server holds ten, so no run of the app reaches a
     * second page: this calls the private page fetch with pages of two.
     */
    @Test
    fun pagesAreFollowedFromTheStoredVersionUntilTheLastOne() {
        // Starts from the first version with shooter present, as a client at that version would
        // have it.
        CommonPrefs.setGameLibVersionCode("1546300800000:0")
        onWorker { games.insert(Game("com.example.shooter", 0)) }
        // The private method is found by its exact signature of String, Int, Int and String, so a
        // rename or a change to its parameters breaks this lookup at run time.
        val fetchGamePage = GameListSync::class.java.getDeclaredMethod("fetchGamePage", String::class.java,
                Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, String::class.java)
        fetchGamePage.isAccessible = true

        // Four changes follow that version: two pages of two
        @Suppress("UNCHECKED_CAST")
        val sync = fetchGamePage.invoke(GameListSync, CommonPrefs.getGameLibVersionCode(), 1, 2, "") as Single<Boolean>

        assertTrue(sync.blockingGet())
        onWorker {
            assertTrue(games.hasPkg("com.example.tower"))
            assertTrue(games.hasPkg("com.example.soccer"))
            assertFalse(games.hasPkg("com.example.retired"))
            assertFalse(games.hasPkg("com.example.shooter"))
            // puzzle was added at the starting version itself, so fetching only the later changes
            // never inserts it.
            assertFalse(games.hasPkg("com.example.puzzle"))
        }
        assertEquals("1551398400000:0", CommonPrefs.getGameLibVersionCode())
    }
}
