/*
 * Shows a HardwareInfoView in a plain activity and reads its two TextView children. The first
 * turns a battery broadcast into a charge readout. The second fills with a CPU percentage once the
 * first poll completes. Destroying the activity at the end detaches the view.
 */
package com.xiaomi.gameboosterglobal.common.view

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.BatteryManager
import android.os.Looper
import android.widget.TextView
import com.xiaomi.gameboosterglobal.idleUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HardwareInfoViewTest {

    @Test
    fun showsWhatTheDelegateReports() {
        val screen = Robolectric.buildActivity(Activity::class.java).setup()
        val activity = screen.get()
        val view = HardwareInfoView(activity)
        activity.setContentView(view)

        // Level 45 of scale 50 is 45 × 100 / 50 = 90 percent, which shows as CHG 90% while
        // charging.
        activity.sendBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45)
                .putExtra(BatteryManager.EXTRA_SCALE, 50)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING))
        // The broadcast is delivered on the main looper, so the looper must run before the first
        // text changes.
        shadowOf(Looper.getMainLooper()).idle()
        // A lambda, so each call reads the texts afresh after the poll has updated them.
        val texts = { (0 until view.childCount).map { (view.getChildAt(it) as TextView).text.toString() } }
        assertEquals("CHG 90%", texts()[0])

        // The first poll samples the CPU for a second on a worker thread.
        idleUntil { texts()[1].isNotEmpty() }
        assertTrue(texts()[1], texts()[1].matches(Regex("CPU \\d+%")))
        // Detached, the view stops the polling that would otherwise hold the app's threads.
        screen.destroy()
    }
}
