/*
 * Makes a GestureDetector report a touch as handled only when the finger lifts at the end of a
 * single tap.
 */
package com.xiaomi.gameboosterglobal.toolbox.control

import android.view.GestureDetector
import android.view.MotionEvent

/**
 * Detects a single tap
 */
class SingleTapGestureListener : GestureDetector.SimpleOnGestureListener() {
    override fun onSingleTapUp(event: MotionEvent): Boolean {
        return true
    }

}
