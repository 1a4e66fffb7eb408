/*
 * Passes a click on to onSingleClick only if at least 200 ms have passed since the previous click.
 */
package com.xiaomi.gameboosterglobal.common.ui

import android.view.View

abstract class DebouncedClickListener : View.OnClickListener {

    private var lastClickTime: Long = 0

    override fun onClick(v: View) {
        val now = System.currentTimeMillis()
        val previousClickTime = lastClickTime
        // Every click restarts the interval, including ignored ones
        lastClickTime = now
        // Clicks at 1000, 1150 and 1300 ms: only 1000 passes, since each gap is 150 measured from
        // the last click.
        if (now - previousClickTime >= THRESHOLD) {
            onSingleClick(v)
        }
    }

    abstract fun onSingleClick(v: View)

    companion object {
        private const val THRESHOLD = 200L
    }
}
