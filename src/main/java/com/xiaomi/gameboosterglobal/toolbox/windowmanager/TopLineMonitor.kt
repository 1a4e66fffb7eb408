/*
 * A thin top-corner touch strip that reports a horizontal drag away from its edge to a
 * ToolBoxAssistant. Setup fixes the side, and the window gravity that FloatAssistant reads.
 * triggered limits reporting to one call per gesture, until up or cancel.
 */
package com.xiaomi.gameboosterglobal.toolbox.windowmanager

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.widget.FrameLayout

class TopLineMonitor @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    companion object {
        private const val TAG = "TopLineMonitor"
    }

    private var downX: Int = 0
    var gravity: Int = Gravity.START
    private var swipeDetected: Boolean = false
    private var triggered: Boolean = false
    private var alignLeft: Boolean = true
    private lateinit var toolBoxAssistant: ToolBoxAssistant

    /**
     * Must be called before any touch arrives, since toolBoxAssistant is lateinit; it returns this
     * so it can be chained after inflate.
     */
    fun setup(toolBoxAssistant: ToolBoxAssistant, alignLeft: Boolean): TopLineMonitor {
        this.toolBoxAssistant = toolBoxAssistant
        this.alignLeft = alignLeft
        gravity = Gravity.TOP or (if (alignLeft) Gravity.START else Gravity.END)
        return this
    }

    // A horizontal drag away from the screen edge notifies the assistant once per gesture.
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x.toInt()
                swipeDetected = false
            }
            MotionEvent.ACTION_MOVE -> {
                // The threshold is more than 5 px: a left monitor pressed at x=10 and moved to 16
                // gives 6 and triggers, while a right monitor needs the difference to go below -5.
                if (alignLeft && ev.x.toInt() - downX > 5) {
                    swipeDetected = true
                } else if (!alignLeft && ev.x.toInt() - downX < -5) {
                    swipeDetected = true
                }
                if (swipeDetected && !triggered) {
                    triggered = true
                    toolBoxAssistant.onTopLineSwiped()
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                triggered = false
            }
        }
        // Consuming every event, including down, keeps the move events coming to this view.
        return true
    }
}
