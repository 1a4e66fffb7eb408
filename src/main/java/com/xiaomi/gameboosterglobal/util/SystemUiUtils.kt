/*
 * Switches an activity's window into immersive display modes by setting decorView system UI flags,
 * and looks up the platform status bar height. Both mode methods also hide the framework action
 * bar and, for AppActivity, the support action bar. All of this happens only when the activity has
 * a window. Navigation hiding is delegated to WindowUtils.
 */
package com.xiaomi.gameboosterglobal.util

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.View.SYSTEM_UI_FLAG_FULLSCREEN
import android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
import android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
import android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
import android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
import android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE
import android.view.WindowManager
import com.xiaomi.gameboosterglobal.base.AppActivity

object SystemUiUtils {

    fun enterFullscreen(activity: Activity) {
        val window = activity.window
        window?.apply {
            // Assignment replaces any flags set earlier rather than adding to them. With
            // IMMERSIVE_STICKY, bars revealed by a swipe show briefly and then hide again.
            decorView.systemUiVisibility = (
                    SYSTEM_UI_FLAG_FULLSCREEN
                            or SYSTEM_UI_FLAG_LAYOUT_STABLE
                            or SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            or SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            or SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            or SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    )
            activity.actionBar?.hide()
            (activity as? AppActivity)?.supportActionBar?.hide()
        }
    }

    fun setTransparentStatusBar(activity: Activity) {
        val window = activity.window
        window?.apply {
            // The translucent flag would override statusBarColor, and DRAWS_SYSTEM_BAR_BACKGROUNDS
            // is needed for the color to apply. Leaving out SYSTEM_UI_FLAG_FULLSCREEN keeps the
            // status bar visible but transparent over content laid out beneath it.
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            decorView.systemUiVisibility = (
                    SYSTEM_UI_FLAG_LAYOUT_STABLE
                            or SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            or SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            or SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            or SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
            statusBarColor = Color.TRANSPARENT
            activity.actionBar?.hide()
            (activity as? AppActivity)?.supportActionBar?.hide()
        }
    }

    fun hideNavigation(activity: Activity) {
        WindowUtils.hideNavigation(activity)
    }

    fun getStatusBarHeight(context: Context): Int {

        // getIdentifier returns 0 when the dimen is not found, which leaves the height at 0.
        val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        var height = 0
        if (resourceId > 0) {
            height = context.resources.getDimensionPixelSize(resourceId)
        }
        return height
    }
}
