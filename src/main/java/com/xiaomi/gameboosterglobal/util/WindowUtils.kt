/*
 * Puts an activity into sticky immersive mode by or-ing flags into its decor view, and does
 * nothing when the window or the decor view is null.
 */
package com.xiaomi.gameboosterglobal.util

import android.app.Activity
import android.view.View

object WindowUtils {

    /**
     * Adds the hide-navigation flags to the window's current ones, so a fullscreen or
     * transparent-bar mode set before stays. A swipe shows the bar for a moment.
     */
    fun hideNavigation(activity: Activity) {
        activity.window?.decorView?.apply {
            // HIDE_NAVIGATION alone is cleared by the first touch; IMMERSIVE_STICKY keeps the bar
            // hidden after that touch.
            systemUiVisibility = systemUiVisibility or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        }
    }
}
