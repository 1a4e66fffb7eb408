/*
 * register creates a SwipeBackLayout. onPostCreate then moves the decor view's first child into
 * that layout and puts the layout in the decor. From then on the layout takes over rightward drags
 * that start near the left edge and slides the content along with them. The order of calls
 * matters: onPostCreate before register does nothing, and findViewById returns null until register
 * has run.
 */
package com.xiaomi.gameboosterglobal.common.swipeback

import android.app.Activity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * Closes an activity on a swipe from its left edge: the content follows the finger, and the
 * activity finishes when it is let go past a third of the width.
 */
class SwipeBackHelper(private val activity: Activity) {

    private var layout: SwipeBackLayout? = null

    fun register() {
        layout = SwipeBackLayout(activity)
    }

    /**
     * Moves the window's content into the swipe layout, once the content view is set.
     */
    fun onPostCreate() {
        val layout = layout ?: return
        val decor = activity.window.decorView as ViewGroup
        // Child 0 is treated as the content. A view can have only one parent, so it is removed
        // from the decor before the layout adds it.
        val content = decor.getChildAt(0)
        decor.removeView(content)
        layout.addView(content)
        decor.addView(layout)
    }

    fun <T : View?> findViewById(id: Int): T? = layout?.findViewById<T>(id)

    private class SwipeBackLayout(private val activity: Activity) : FrameLayout(activity) {
        // 20 dp converted to pixels; a drag counts only if its down event lies within this
        // distance of the left edge.
        private val edgeSize = 20 * resources.displayMetrics.density
        private val touchSlop = ViewConfiguration.get(activity).scaledTouchSlop
        private var downX = 0f

        override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
            if (ev.actionMasked == MotionEvent.ACTION_DOWN) {
                downX = ev.x
            }
            // Takes the gesture only on a move that began in the edge strip and has travelled
            // right by more than the touch slop; after that, onTouchEvent receives the events.
            return ev.actionMasked == MotionEvent.ACTION_MOVE && downX < edgeSize && ev.x - downX > touchSlop
        }

        override fun onTouchEvent(ev: MotionEvent): Boolean {
            val content = getChildAt(0) ?: return false
            when (ev.actionMasked) {
                // Receives a down event only when no child consumed it; the stream is kept only
                // for a start in the edge strip.
                MotionEvent.ACTION_DOWN -> return downX < edgeSize
                // Clamped at 0, so the content never slides left of its resting place.
                MotionEvent.ACTION_MOVE -> content.translationX = maxOf(0f, ev.x - downX)
                // Example: on a layout 1080 px wide, releasing past 360 px finishes the activity;
                // anything less snaps the content back.
                MotionEvent.ACTION_UP -> if (content.translationX > width / 3f) activity.finish() else content.translationX = 0f
                MotionEvent.ACTION_CANCEL -> content.translationX = 0f
            }
            return true
        }
    }
}
