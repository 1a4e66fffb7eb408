/*
 * A RecyclerView for a carousel that asks its parent to stop intercepting once a drag turns
 * horizontal, and flings at half the requested speed. The ACTION_DOWN position is the reference
 * for each later move of the gesture.
 */
package com.xiaomi.gameboosterglobal.common.view

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.MotionEvent
import kotlin.math.abs

/**
 * 解决滑动冲突
 */
class CarouselView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr)  {
    /**
     * Raw screen coordinates of the last ACTION_DOWN, compared against each ACTION_MOVE.
     */
    private var lastTouchX: Int = 0
    private var lastTouchY: Int = 0

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        var intercept = false
        val touchX = ev.rawX.toInt()
        val touchY = ev.rawY.toInt()

        when(ev.action) {
            MotionEvent.ACTION_DOWN -> {
                lastTouchX = touchX
                lastTouchY = touchY
            }
            MotionEvent.ACTION_MOVE -> {
                // A move counts as horizontal only when the horizontal distance exceeds the
                // vertical one, e.g. dx 30 and dy 10; a tie leaves the parent free to intercept.
                intercept = abs(touchX - lastTouchX) > abs(touchY - lastTouchY)
                if (intercept) {
                    parent.requestDisallowInterceptTouchEvent(true)
                }
            }
        }

        // The event is always passed on unchanged; the check above affects only the parent.
        return super.dispatchTouchEvent(ev)
    }

    override fun fling(velocityX: Int, velocityY: Int): Boolean {
        // Halves both velocities, e.g. 3000 px/s becomes 1500, truncated toward zero by
        // scaleVelocity.
        val ratio = 0.5f
        return super.fling(scaleVelocity(velocityX, ratio), scaleVelocity(velocityY, ratio))
    }

    private fun scaleVelocity(velocity: Int, ratio: Float): Int {
        return (velocity * ratio).toInt()
    }
}
