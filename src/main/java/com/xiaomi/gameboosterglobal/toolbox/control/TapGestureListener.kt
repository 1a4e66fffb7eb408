/*
 * Returns true from both onDown and onSingleTapUp, so a GestureDetector reports the initial press
 * and the tap release as handled.
 */
package com.xiaomi.gameboosterglobal.toolbox.control

import android.view.GestureDetector
import android.view.MotionEvent

/**
 * Consumes down and single tap up events
 */
class TapGestureListener : GestureDetector.SimpleOnGestureListener() {
    override fun onDown(e: MotionEvent): Boolean {
        return true
    }

    override fun onSingleTapUp(event: MotionEvent): Boolean {
        return true
    }

}
