/*
 * A Robolectric test that ViewUtils.runOnPreDraw, with true as its third argument, runs the task
 * on each pre-draw pass without cancelling any draw.
 */
package com.xiaomi.gameboosterglobal.util

import android.app.Activity
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ViewUtilsTest {

    /** A task run before every draw lets each draw happen. */
    @Test
    fun persistentPreDrawTaskLetsTheViewDraw() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = View(activity).also { activity.setContentView(it) }
        var runs = 0
        // With true the task stays registered, so two dispatches must run it twice.
        ViewUtils.runOnPreDraw(view, Runnable { runs++ }, true)
        // dispatchOnPreDraw answers whether a listener cancelled the draw.
        assertFalse(view.viewTreeObserver.dispatchOnPreDraw())
        assertFalse(view.viewTreeObserver.dispatchOnPreDraw())
        assertEquals(2, runs)
    }
}
