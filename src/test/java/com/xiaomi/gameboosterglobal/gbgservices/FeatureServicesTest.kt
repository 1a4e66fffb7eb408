/*
 * Runs each boost feature against the shadowed system settings and services, checking what it
 * writes when started and what it leaves when stopped. Every feature goes through boost(), which
 * runs restore before start. Most features depend on BoosterPrefs switches, on the foreground
 * package held by the shared GameBoosterServiceManager, or on whether reportMiui has run. The
 * manager and the reported UI version outlive a test, so tearDown destroys one and clears the
 * other after each test.
 */
package com.xiaomi.gameboosterglobal.gbgservices

import android.app.Application
import android.content.ContentResolver
import android.content.Intent
import android.media.AudioManager
import android.os.Looper
import android.provider.Settings
import android.telephony.TelephonyManager
import android.widget.TextView
import com.xiaomi.gameboosterglobal.GAME
import com.xiaomi.gameboosterglobal.R
import com.xiaomi.gameboosterglobal.bindDeviceServices
import com.xiaomi.gameboosterglobal.common.storage.prefs.BoosterPrefs
import com.xiaomi.gameboosterglobal.common.storage.prefs.RestorePrefs
import com.xiaomi.gameboosterglobal.common.storage.room.BoostedGame
import com.xiaomi.gameboosterglobal.emptyStorage
import com.xiaomi.gameboosterglobal.foreground
import com.xiaomi.gameboosterglobal.installApp
import com.xiaomi.gameboosterglobal.onWorker
import com.xiaomi.gameboosterglobal.reportMiui
import com.xiaomi.gameboosterglobal.secure
import com.xiaomi.gameboosterglobal.service.GameBoosterServiceManager
import com.xiaomi.gameboosterglobal.toolbox.dnd.IncomingCallFloatBall
import com.xiaomi.gameboosterglobal.util.MiuiSystemInfo
import com.xiaomi.gameboosterglobal.windowViews
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FeatureServicesTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    private val resolver get() = app.contentResolver
    /**
     * Kept for the hands-free test, which checks at the end that this bound service stopped
     * itself.
     */
    private val telecom = bindDeviceServices(app)
    private val manager = GameBoosterServiceManager(app)

    @After
    fun tearDown() {
        manager.onDestroy()
        MiuiSystemInfo.setUiVersion(null)
    }

    /**
     * Calls restore before start, in that order, on every feature, and returns the feature so that
     * it can be stopped later.
     */
    private fun FeatureService.boost() = apply {
        restore()
        start()
    }

    @Test
    fun doNotDisturbPartsNeedDoNotDisturbAndTheirOwnSwitch() {
        // Brightness mode starts at 1, so the display part turning it to 0, and back to 1, can be
        // seen.
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, 1)
        // A lambda, so each round builds fresh parts that read the switches as they stand at that
        // moment.
        val parts = { listOf(HandsFreeService(app, manager), AntiMistakeTouchController(app), DisplayOptimizationService(app)) }
        // With do-not-disturb off, the first round must change nothing.
        BoosterPrefs.setAntiDisturbEnabled(false)
        parts().forEach { it.boost() }
        BoosterPrefs.setAntiDisturbEnabled(true)
        BoosterPrefs.setAntiDisturbHandsFreeCallsEnabled(false)
        BoosterPrefs.setAntiDisturbAntiMistakeTouchEnabled(false)
        BoosterPrefs.setAntiDisturbDisplayOptimizationEnabled(false)
        // Do-not-disturb is now on, but each part's own switch is off, so again the secure values
        // stay at −1 and brightness stays at 1.
        parts().forEach { it.boost() }
        assertEquals(-1, secure("gb_handsfree"))
        assertEquals(-1, secure("screen_buttons_state"))
        assertEquals(1, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE))

        BoosterPrefs.setAntiDisturbHandsFreeCallsEnabled(true)
        BoosterPrefs.setAntiDisturbAntiMistakeTouchEnabled(true)
        BoosterPrefs.setAntiDisturbDisplayOptimizationEnabled(true)
        // With every switch on, hands-free and the screen buttons write 1, and display
        // optimisation turns automatic brightness off.
        val on = parts().map { it.boost() }
        assertEquals(1, secure("gb_handsfree"))
        assertEquals(1, secure("screen_buttons_state"))
        assertEquals(0, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE))
        // Stopping puts the brightness mode back to the 1 it found.
        on.forEach { it.stop() }
        assertEquals(1, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE))
    }

    /**
     * Hands-free calls mute the music for a call, and bind the telecom mode for the boost: a call in
     * progress shows the hang-up ball until the call or the boost ends.
     */
    @Test
    fun handsFreeCallMutesMusicAndShowsTheHangUpBallUntilTheCallOrTheBoostEnds() {
        val audio = app.getSystemService(AudioManager::class.java)
        // A non-zero music volume, so that muting can be seen.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0)
        val handsFree = HandsFreeService(app, manager).boost()
        val main = shadowOf(Looper.getMainLooper())
        // Runs whatever the start posted to the main looper before any call state is set.
        main.idle()
        val phone = shadowOf(app.getSystemService(TelephonyManager::class.java))
        val balls = { windowViews(app).filterIsInstance<IncomingCallFloatBall>() }

        // An answered call: ringing, then off-hook.
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "555-0100")
        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "555-0100")
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC))
        assertEquals(0, RestorePrefs.getHandsFreeIsMute())
        val ball = balls().single()
        assertEquals("555-0100", ball.findViewById<TextView>(R.id.call_name).text.toString())
        // After 2500 ms the duration shows whole seconds, as 00:02.
        main.idleFor(Duration.ofMillis(2500))
        assertEquals("00:02", ball.findViewById<TextView>(R.id.call_duration).text.toString())
        // Back to idle ends the call, and the ball goes with it.
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE, null)
        assertTrue(balls().isEmpty())

        // A second call is still in progress when the boost stops, so the ball must go with the
        // boost too.
        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "555-0100")
        handsFree.stop()
        // Both the manager's handler looper and the main looper are run, so work that stopping
        // queued on either is done before the checks.
        shadowOf(manager.handler.looper).idle()
        main.idle()
        assertTrue(balls().isEmpty())
        // The bound telecom service stopped itself when the boost ended.
        assertTrue(shadowOf(telecom).isStoppedBySelf)
    }

    @Test
    fun syncPausesInEveryBoostButLatencyAndPowerOnlyWithNetworkOptimisation() {
        // reportMiui is in effect for the whole test, so the power_mode outcome below turns on the
        // network switch alone.
        reportMiui()
        ContentResolver.setMasterSyncAutomatically(true)
        // With network optimisation off, the boost still pauses master sync but leaves power_mode
        // unwritten, which reads as the default −1.
        BoosterPrefs.setNetworkOptimizationEnabled(false)
        val off = NetworkOptimizationService(app).boost()
        assertFalse(ContentResolver.getMasterSyncAutomatically())
        assertEquals(-1, Settings.System.getInt(resolver, "power_mode", -1))
        // Stopping turns master sync back on.
        off.stop()
        assertTrue(ContentResolver.getMasterSyncAutomatically())

        BoosterPrefs.setNetworkOptimizationEnabled(true)
        val on = NetworkOptimizationService(app).boost()
        // With network optimisation on, power_mode is 2 while boosting and 0 after stopping.
        assertEquals(2, Settings.System.getInt(resolver, "power_mode"))
        on.stop()
        assertEquals(0, Settings.System.getInt(resolver, "power_mode"))
    }

    /** The game audio effect and the per-game settings need MIUI; an unset per-game value is its default. */
    @Test
    fun audioEffectAndPerGameSettingsNeedMiui() {
        // A boosted row with sensitivity 8 and hdr 2, with its other per-game values unset, so
        // their defaults show below.
        onWorker { emptyStorage().boostedGameDao().insert(BoostedGame(GAME, sensitivity = 8, hdr = 2)) }
        BoosterPrefs.setGameModeEnabled(false)
        // Both features read the foreground package from the shared manager.
        manager.foreground(GAME)
        assertEquals(GAME, manager.foregroundPackageName)
        val features = { listOf(AudioOptimizationService(app, manager), PreferenceInitializer(app, manager)) }
        // Builds and boosts fresh features on each call and returns them, so the second round can
        // be stopped.
        val boost = { onWorker { features().map { it.boost() } } }

        // Before reportMiui neither feature writes: no audio package is saved and
        // finger_up_threshold stays unwritten.
        boost()
        assertEquals("", RestorePrefs.getAudioOptimizationPkg())
        assertEquals(-1, Settings.System.getInt(resolver, "finger_up_threshold", -1))

        reportMiui()
        val on = boost()
        assertEquals(GAME, RestorePrefs.getAudioOptimizationPkg())
        // Sensitivity 8 becomes finger_up_threshold 8, the unset values give follow_hand_tolerance
        // 5 and edge_range 1, and hdr 2 becomes hdr_level 2.
        assertEquals(8, Settings.System.getInt(resolver, "finger_up_threshold"))
        assertEquals(5, Settings.System.getInt(resolver, "follow_hand_tolerance"))
        assertEquals(1, Settings.System.getInt(resolver, "edge_range"))
        assertEquals(2, Settings.System.getInt(resolver, "hdr_level"))
        // Stopping clears the saved package and writes finger_up_threshold 5 and hdr_level 0,
        // rather than leaving the keys unwritten as before.
        on.forEach { it.stop() }
        assertEquals("", RestorePrefs.getAudioOptimizationPkg())
        assertEquals(5, Settings.System.getInt(resolver, "finger_up_threshold"))
        assertEquals(0, Settings.System.getInt(resolver, "hdr_level"))
    }

    /** Do-not-disturb follows its own switch at the start, and the toolbox's broadcast during the game, not another app's. */
    @Test
    fun antiMessageFollowsItsSwitchAndTheToolbox() {
        // The component string expected in the enabled accessibility services while do-not-disturb
        // is on.
        val service = "${app.packageName}/com.xiaomi.gameboosterglobal.gbgservices.antimsg.AntiMsgAccessibilityService"
        val controller = AntiMsgController(app, manager).boost()
        // With its switch at the default, starting leaves gb_notification unwritten.
        assertEquals(-1, secure("gb_notification"))

        // Operation 1 turns do-not-disturb on: gb_notification becomes 1, the service is enabled
        // and accessibility is switched on.
        app.sendBroadcast(Intent("anti_msg_action").putExtra("anti_msg_operation_key", 1))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, secure("gb_notification"))
        assertEquals(service, Settings.Secure.getString(resolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES))
        assertEquals(1, secure(Settings.Secure.ACCESSIBILITY_ENABLED))

        // Operation 0 turns it off and empties the enabled service list.
        app.sendBroadcast(Intent("anti_msg_action").putExtra("anti_msg_operation_key", 0))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, secure("gb_notification"))
        assertEquals("", Settings.Secure.getString(resolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES))

        // Another app's broadcast is not heard.
        installApp("com.example.other", "Other", launchable = false)
        // The same broadcast sent from another package's context must be ignored, so the value
        // stays 0.
        app.createPackageContext("com.example.other", 0)
            .sendBroadcast(Intent("anti_msg_action").putExtra("anti_msg_operation_key", 1))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, secure("gb_notification"))
        controller.stop()
    }
}
