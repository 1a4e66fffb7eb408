/*
 * Sends swipes through an activity's decor view to check that only a swipe starting at the left
 * edge finishes the activity, however far the other one travels.
 */
package com.xiaomi.gameboosterglobal.common.swipeback

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.xiaomi.gameboosterglobal.setting.ui.AntiDisturbSettingsActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SwipeBackHelperTest {

    private fun swipe(decor: View, fromX: Float, toX: Float) {
        val time = SystemClock.uptimeMillis()
        // Each swipe is a down at fromX, a move to the midpoint, a move to toX and an up. All
        // share y 300 and one event time.
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to fromX, MotionEvent.ACTION_MOVE to (fromX + toX) / 2,
                MotionEvent.ACTION_MOVE to toX, MotionEvent.ACTION_UP to toX)) {
            decor.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, 300f, 0))
        }
    }

    @Test
    fun swipeFromTheLeftEdgeFinishesTheActivity() {
        val activity = Robolectric.buildActivity(AntiDisturbSettingsActivity::class.java).setup().get()
        val decor = activity.window.decorView

        // Starting at x 100 is away from the edge, so travelling 200 must not finish the activity.
        swipe(decor, 100f, 300f)
        assertFalse(activity.isFinishing)

        // Starting at x 5 is at the edge, and the swipe travels 245, so the activity finishes.
        swipe(decor, 5f, 250f)
        assertTrue(activity.isFinishing)
    }
}
