package com.xiaomi.gameboosterglobal.service

import android.app.Application
import android.app.NotificationManager
import android.content.ContentResolver
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.WindowManager
import com.miui.feedbackcontrol.IFeedbackControl
import com.xiaomi.gameboosterglobal.common.storage.prefs.BoosterPrefs
import com.xiaomi.gameboosterglobal.common.storage.prefs.RestorePrefs
import com.xiaomi.gameboosterglobal.common.storage.room.BoostedGame
import com.xiaomi.gameboosterglobal.common.storage.room.DbHelper
import com.xiaomi.gameboosterglobal.common.storage.room.Game
import com.xiaomi.gameboosterglobal.common.storage.room.emptyStorage
import com.xiaomi.gameboosterglobal.common.storage.room.onWorker
import com.xiaomi.gameboosterglobal.gbgservices.antimsg.AntiMsgAccessibilityService
import com.xiaomi.gameboosterglobal.home.SplashActivity
import com.xiaomi.gameboosterglobal.toolbox.dnd.GameBoosterTelecomManager
import com.xiaomi.gameboosterglobal.toolbox.windowmanager.ToolBoxGuide
import com.xiaomi.gameboosterglobal.util.MiuiSystemInfo
import java.time.Duration
import miui.process.ForegroundInfo
import miui.process.ProcessManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSystemProperties
import org.robolectric.shadows.ShadowView
import org.robolectric.shadows.ShadowWindowManagerImpl

const val GAME = "com.example.game"

/** Waits for work that the manager hands to its coroutine threads, idling the main looper. */
internal fun <T : Any> await(read: () -> T?): T {
    for (i in 1..100) {
        shadowOf(android.os.Looper.getMainLooper()).idle()
        read()?.let { return it }
        Thread.sleep(50)
    }
    throw AssertionError("timed out")
}

internal fun windowViews(app: Application) =
    Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(WindowManager::class.java)).views

/** Test double of the system power-keeper's feedback control service, in the given thermal mode. */
internal class PowerKeeper(private val mode: Int) : IFeedbackControl.Stub() {
    var whitelist: List<String>? = null
    override fun getMode() = mode
    override fun isSupported() = true
    override fun setEnabled(enabled: Boolean) {}
    override fun setWhitelist(pkgs: Array<String>) {
        whitelist = pkgs.toList()
    }
}

/**
 * Lets the services a boost binds connect as on a device: the power-keeper and the app's own
 * telecom mode.
 */
internal fun bindDeviceServices(app: Application, powerKeeper: PowerKeeper = PowerKeeper(0)) {
    val keeper = Intent().setClassName("com.miui.powerkeeper", "com.miui.powerkeeper.feedbackcontrol.FeedbackControlService")
    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(keeper, keeper.component, powerKeeper)
    val telecom = Intent(app, GameBoosterTelecomManager::class.java)
    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(telecom, telecom.component,
        Robolectric.buildService(GameBoosterTelecomManager::class.java).create().get().onBind(telecom))
}

/**
 * A boosted game, and what the phone had before it: auto brightness, sync on, MIUI; do-not-disturb
 * is switched on. Returns the manager, started as GameBoosterService starts it. The overlays' view
 * animations run as on a device (Robolectric's stand-in for them fails on a window's root view)
 * until the test ends.
 */
internal fun managerWithBoostedGame(app: Application): GameBoosterServiceManager {
    ShadowView.setUseRealViewAnimations(true)
    ProcessManager.LISTENERS.clear()
    onWorker { emptyStorage().boostedGameDao().insert(BoostedGame(GAME, followHand = 7)) }
    Settings.System.putInt(app.contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, 1)
    ContentResolver.setMasterSyncAutomatically(true)
    BoosterPrefs.setAntiMassageEnabled(true)
    ShadowSystemProperties.override("ro.miui.ui.version.name", "V12")
    MiuiSystemInfo.setUiVersion(null)
    bindDeviceServices(app)
    return GameBoosterServiceManager(app)
}

/** The foreground change comes the way the device reports it: to each registered listener. */
internal fun GameBoosterServiceManager.foreground(pkg: String) {
    val info = ForegroundInfo().apply { mForegroundPackageName = pkg; mForegroundUid = 10050 }
    ProcessManager.LISTENERS.forEach { it.onForegroundInfoChanged(info) }
    shadowOf(handler.looper).idleFor(Duration.ofMillis(600))
}

@RunWith(RobolectricTestRunner::class)
class GameBoosterServiceManagerTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    private val resolver get() = app.contentResolver
    private lateinit var manager: GameBoosterServiceManager

    @Before
    fun setUp() {
        manager = managerWithBoostedGame(app)
    }

    @After
    fun tearDown() {
        manager.onDestroy()
        shadowOf(manager.handler.looper).idle()
        MiuiSystemInfo.setUiVersion(null)
        ShadowView.setUseRealViewAnimations(false)
    }

    private fun foreground(pkg: String) = manager.foreground(pkg)

    private fun secure(name: String) = Settings.Secure.getInt(resolver, name, -1)

    private var ending = ""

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
        val service = "${app.packageName}/${AntiMsgAccessibilityService::class.java.canonicalName}"
        assertTrue(Settings.Secure.getString(resolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES).contains(service))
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
        assertTrue(windowViews(app).isEmpty())
    }

    @Test
    fun newlyInstalledKnownGameIsBoostedAndAnnounced() {
        onWorker { DbHelper.getDatabase().gameDao().insert(Game("com.example.newgame", 0)) }

        app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.newgame")))

        val notification = await {
            shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(10002)
        }
        assertTrue(onWorker { DbHelper.getDatabase().boostedGameDao().getByPkg("com.example.newgame")!!.isNewAdded })
        val reopen = shadowOf(notification.contentIntent).savedIntent
        assertEquals(SplashActivity::class.java.name,
            app.packageManager.resolveActivity(reopen, 0)!!.activityInfo.name)
    }

    @Test
    fun powerKeeperInModeTwoGetsTheBoostedGamesAsItsWhitelist() {
        val powerKeeper = PowerKeeper(2)
        bindDeviceServices(app, powerKeeper)

        GameBoosterServiceManager(app).onDestroy()

        assertEquals(listOf(GAME), await { powerKeeper.whitelist })
    }
}
