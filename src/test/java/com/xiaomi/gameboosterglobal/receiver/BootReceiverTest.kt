/*
 * Starts a boost for GAME through a manager from managerWithBoostedGame, then sends BOOT_COMPLETED
 * and idles the main looper so the receiver runs before the checks. Every secure flag, system
 * setting, sync switch and pref that the boost changed must be back at its resting value, and the
 * manager is destroyed at the end.
 */
package com.xiaomi.gameboosterglobal.receiver

import android.app.Application
import android.content.ContentResolver
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import com.xiaomi.gameboosterglobal.GAME
import com.xiaomi.gameboosterglobal.destroy
import com.xiaomi.gameboosterglobal.common.storage.prefs.BoosterPrefs
import com.xiaomi.gameboosterglobal.common.storage.prefs.RestorePrefs
import com.xiaomi.gameboosterglobal.foreground
import com.xiaomi.gameboosterglobal.managerWithBoostedGame
import com.xiaomi.gameboosterglobal.secure
import com.xiaomi.gameboosterglobal.util.MiuiSystemInfo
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
class BootReceiverTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    private val resolver get() = app.contentResolver

    /**
     * Resets global state that the boost path may leave behind, namely the UI version held by
     * MiuiSystemInfo and Robolectric's real view animation switch, so that later tests start from
     * defaults.
     */
    @After
    fun tearDown() {
        MiuiSystemInfo.setUiVersion(null)
        ShadowView.setUseRealViewAnimations(false)
    }

    /** A boost that a reboot cut short left the system changed; BOOT_COMPLETED puts it back. */
    @Test
    fun bootRestoresWhatAnInterruptedBoostChanged() {
        val manager = managerWithBoostedGame(app)
        manager.foreground(GAME)
        // This proves the boost really changed the system before the broadcast, so the zeros below
        // show a restore and not an untouched default.
        assertEquals(1, secure("gb_handsfree"))

        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        // The broadcast is delivered on the main looper, so the receiver has not run until that
        // looper is idled.
        shadowOf(Looper.getMainLooper()).idle()

        for (name in listOf("gb_boosting", "quick_reply", "gb_handsfree", "gb_notification", "screen_buttons_state")) {
            assertEquals(name, 0, secure(name))
        }
        assertEquals("", Settings.Secure.getString(resolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES))
        assertEquals(1, Settings.System.getInt(resolver, "enable_three_gesture"))
        assertEquals(1, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE))
        assertTrue(ContentResolver.getMasterSyncAutomatically())
        assertEquals("", RestorePrefs.getAudioOptimizationPkg())
        // 5 is the resting follow_hand_tolerance; a boost of this game sets 7.
        assertEquals(5, Settings.System.getInt(resolver, "follow_hand_tolerance"))
        assertEquals("", BoosterPrefs.getCurrentBoosterPkg())
        manager.destroy()
    }
}
