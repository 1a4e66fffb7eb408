/*
 * A GridView that lets touches fall through in a band near its bottom edge and reports drag
 * gestures to an optional TouchEventProcessor. dispatchTouchEvent drops events in the band unless
 * the previous event handled was a move. onTouchEvent records the down position, forwards moves
 * that differ from it, and calls onTouchUp only after such a move. The GridView's own handling
 * still runs on every event.
 */
package com.xiaomi.gameboosterglobal.toolbox

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.GridView
import com.xiaomi.gameboosterglobal.util.GameLog

class PassingTouchGridView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0)
    : GridView(context, attrs, defStyle) {

    /**
     * When false, the ignore band is off and every touch is dispatched.
     */
    var passTouch = true

    /**
     * In pixels. For a view whose top is at screen y 100, with height 600 and itemYHeight 150,
     * touches with rawY above 570 are ignored. With 0, the band starts 20px below the view.
     */
    var itemYHeight: Float = 0f

    private var downRawX: Float = 0f
    private var downRawY: Float = 0f
    private var dragging: Boolean = false
    private var moving: Boolean = false

    var touchEventProcessor: TouchEventProcessor? = null

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        val inIgnoreArea = isInIgnoreArea(ev)
        GameLog.logDebug("InteractImageView", "parent inIgnoreArea:" + inIgnoreArea)
        // Returning false leaves the event unconsumed. On ACTION_DOWN this means the view gets no
        // later events of that gesture.
        return if (inIgnoreArea && !moving) false else super.dispatchTouchEvent(ev)
    }

    // Touches below the grid's bottom minus one item height (plus a 20px margin) are not handled here
    private fun isInIgnoreArea(ev: MotionEvent?): Boolean {
        if (!passTouch) return false
        // Screen coordinates are needed because ev.rawY is screen-relative.
        val local = IntArray(2).apply {
            getLocationOnScreen(this)
        }
        val result: Boolean
        if (ev != null) {
            result = ev.rawY > (local[1] + this.height - itemYHeight + 20)
        } else {
            result = false
        }
        return result
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        GameLog.logDebug("InteractImageView", "parent:" + event?.action + ",event:" + event)
        // Reset on every event, so moving is true only right after an ACTION_MOVE.
        moving = false
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                downRawX = event.rawX
                downRawY = event.rawY
                touchEventProcessor?.onTouchDown(this, event)
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> {
                moving = true
                // A move that reports exactly the down coordinates is not treated as a drag.
                if (downRawX != event.rawX || downRawY != event.rawY) {
                    touchEventProcessor?.let {
                        it.onTouchMove(this, event)
                        // Set only when a processor is attached, so without one onTouchUp is never
                        // reached.
                        dragging = true
                    }
                } else {
                    GameLog.logDebug("InteractImageView", "not really moving")
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (dragging) {
                    touchEventProcessor?.onTouchUp(this, event)
                }
            }
        }
        // Calling super keeps the GridView's normal item clicks and scrolling working.
        return super.onTouchEvent(event)
    }

    abstract class TouchEventProcessor {
        abstract fun onTouchDown(v: View, event: MotionEvent)
        abstract fun onTouchMove(v: View, event: MotionEvent)
        abstract fun onTouchUp(v: View, event: MotionEvent)
    }
}
