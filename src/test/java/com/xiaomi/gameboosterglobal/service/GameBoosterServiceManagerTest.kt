/*
 * Drives GameBoosterServiceManager by bringing packages to the front and sending broadcasts. It
 * then checks secure and system settings, started services, window views, notifications and prefs
 * for a boost starting or ending. Each test instance builds a manager with one boosted game, and
 * tearDown destroys it before resetting the UI version and the view animation switch.
 * assertBoosting checks every side of a boost at once, with ending naming the trigger under test.
 */
package com.xiaomi.gameboosterglobal.service

import android.app.Application
import android.app.NotificationManager
import android.content.ContentResolver
import android.content.Intent
import android.net.Uri
import android.os.DeadObjectException
import android.provider.Settings
import com.xiaomi.gameboosterglobal.GAME
import com.xiaomi.gameboosterglobal.PowerKeeper
import com.xiaomi.gameboosterglobal.bindDeviceServices
import com.xiaomi.gameboosterglobal.destroy
import com.xiaomi.gameboosterglobal.common.storage.prefs.BoosterPrefs
import com.xiaomi.gameboosterglobal.common.storage.prefs.RestorePrefs
import com.xiaomi.gameboosterglobal.common.storage.room.DbHelper
import com.xiaomi.gameboosterglobal.common.storage.room.Game
import com.xiaomi.gameboosterglobal.foreground
import com.xiaomi.gameboosterglobal.gbgservices.antimsg.AntiMsgAccessibilityService
import com.xiaomi.gameboosterglobal.home.SplashActivity
import com.xiaomi.gameboosterglobal.idleUntil
import com.xiaomi.gameboosterglobal.managerWithBoostedGame
import com.xiaomi.gameboosterglobal.onWorker
import com.xiaomi.gameboosterglobal.secure
import com.xiaomi.gameboosterglobal.toolbox.dnd.GameBoosterTelecomManager
import com.xiaomi.gameboosterglobal.toolbox.windowmanager.ToolBoxGuide
import com.xiaomi.gameboosterglobal.util.MiuiSystemInfo
import com.xiaomi.gameboosterglobal.windowViews
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowView

@RunWith(RobolectricTestRunner::class)
class GameBoosterServiceManagerTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    private val resolver get() = app.contentResolver
    private val manager = managerWithBoostedGame(app)

    @After
    fun tearDown() {
        manager.destroy()
        MiuiSystemInfo.setUiVersion(null)
        ShadowView.setUseRealViewAnimations(false)
    }

    private fun foreground(pkg: String) = manager.foreground(pkg)

    /**
     * Message for the first check in assertBoosting, naming the trigger that should have ended the
     * boost; it is empty while a start is being checked.
     */
    private var ending = ""

    /**
     * The on and off states mirror each other: flags 1 or 0, brightness mode 0 or 1, master sync
     * off or on, audio optimization pkg GAME or empty, and follow_hand_tolerance 7 or 5.
     */
    private fun assertBoosting(on: Boolean) {
        val flag = if (on) 1 else 0
        assertEquals(ending, flag, secure("gb_boosting"))
        assertEquals(flag, secure("quick_reply"))
        assertEquals(flag, secure("gb_handsfree"))
        assertEquals(flag, secure("gb_notification"))
        assertEquals(flag, secure("screen_buttons_state"))
        assertEquals(1 - flag, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE))
        assertEquals(!on, ContentResolver.getMasterSyncAutomatically())
        assertEquals(if (on) GAME else "", RestorePrefs.getAudioOptimizationPkg())
        assertEquals(if (on) 7 else 5, Settings.System.getInt(resolver, "follow_hand_tolerance"))
    }

    @Test
    fun boostedGameInFrontStartsEveryFeatureAndTheToolbox() {
        foreground(GAME)

        assertBoosting(true)
        // Enabled accessibility services are stored as a list of package/class entries, so
        // contains allows other services beside this one.
        val service = "${app.packageName}/${AntiMsgAccessibilityService::class.java.canonicalName}"
        assertTrue(Settings.Secure.getString(resolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES).contains(service))
        // Pulls started services from the shadow until it returns null, looking for the telecom
        // manager among them.
        assertTrue(generateSequence { shadowOf(app).nextStartedService }
            .any { it.component!!.className == GameBoosterTelecomManager::class.java.name })
        assertTrue(windowViews(app).any { it is ToolBoxGuide })
        assertEquals(GAME, BoosterPrefs.getCurrentBoosterPkg())
    }

    @Test
    fun leavingTheGameScreenOffOrTheHomeKeyEndTheBoost() {
        val enders = mapOf<String, () -> Unit>(
            "another app" to { foreground("com.example.notes") },
            "screen off" to { app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF)) },
            "home key" to { app.sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey")) }
        )
        // One manager serves all three triggers. Each round starts the boost, ends it, idles the
        // main looper and the manager's handler looper so queued work runs, and then expects
        // everything off. Bringing another app forward at the end resets the foreground before the
        // next round.
        for ((name, end) in enders) {
            foreground(GAME)
            assertBoosting(true)
            end()
            shadowOf(android.os.Looper.getMainLooper()).idle()
            shadowOf(manager.handler.looper).idle()
            ending = name
            assertBoosting(false)
            foreground("com.example.notes")
        }
        // Windows added while boosting, such as ToolBoxGuide, are all gone after the last round.
        assertTrue(windowViews(app).isEmpty())
    }

    @Test
    fun newlyInstalledKnownGameIsBoostedAndAnnounced() {
        // The package enters the game library first, so the install broadcast is for a known game.
        onWorker { DbHelper.getDatabase().gameDao().insert(Game("com.example.newgame", 0)) }

        app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.newgame")))

        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // Notification 10002 appearing marks the install as handled; the new boosted row must then
        // have isNewAdded set.
        idleUntil { notifications.getNotification(10002) != null }
        assertTrue(onWorker { DbHelper.getDatabase().boostedGameDao().getByPkg("com.example.newgame")!!.isNewAdded })
        // Tapping the notification reopens the app through SplashActivity.
        val reopen = shadowOf(notifications.getNotification(10002).contentIntent).savedIntent
        assertEquals(SplashActivity::class.java.name,
            app.packageManager.resolveActivity(reopen, 0)!!.activityInfo.name)
    }

    @Test
    fun powerKeeperInModeTwoGetsTheBoostedGamesAsItsWhitelist() {
        val powerKeeper = PowerKeeper(2)
        bindDeviceServices(app, powerKeeper)

        // Destroying a fresh manager is what hands the boosted games to a mode 2 PowerKeeper;
        // idleUntil waits for the whitelist to arrive.
        GameBoosterServiceManager(app).onDestroy()

        idleUntil { powerKeeper.whitelist != null }
        assertEquals(listOf(GAME), powerKeeper.whitelist)

        // One that dies during the call is let go of all the same.
        bindDeviceServices(app, object : PowerKeeper(2) {
            override fun setWhitelist(pkgs: Array<String>) { throw DeadObjectException() }
        })
        // Takes the unbind count before this destroy; the wait below ends when one more connection
        // has been released.
        val unbound = shadowOf(app).unboundServiceConnections.size
        GameBoosterServiceManager(app).onDestroy()
        idleUntil { shadowOf(app).unboundServiceConnections.size > unbound }
    }
}
