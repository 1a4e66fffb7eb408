/*
 * Reads screen size and density from the context's resources and converts dp to pixels. The
 * Activity variants ask the default display for its real metrics, which can be larger than the
 * resource figures because those may exclude system decoration such as the navigation bar.
 */
package com.xiaomi.gameboosterglobal.util

import android.app.Activity
import android.content.Context
import android.util.DisplayMetrics

object DisplayUtils {

    private fun getDisplayMetrics(ctx: Context): DisplayMetrics {
        return ctx.getResources().getDisplayMetrics()
    }

    fun getDensity(ctx: Context): Float {
        return getDisplayMetrics(ctx).density
    }

    fun getScreenWidth(ctx: Context): Int {
        return getDisplayMetrics(ctx).widthPixels
    }

    fun getScreenHeight(ctx: Context): Int {
        return getDisplayMetrics(ctx).heightPixels
    }

    /**
     * get real screen width in pixels
     */
    fun getRealScreenWidth(ctx: Activity): Int {
        val dm = DisplayMetrics()
        val display = ctx.windowManager.defaultDisplay
        display.getRealMetrics(dm)
        return dm.widthPixels
    }

    /**
     * get real screen height in pixels
     */
    fun getRealScreenHeight(ctx: Activity): Int {
        val dm = DisplayMetrics()
        val display = ctx.windowManager.defaultDisplay
        display.getRealMetrics(dm)
        return dm.heightPixels
    }

    fun dpToPx(ctx: Context, dp: Int): Int {
        // Adding 0.5 before truncating rounds to nearest for non-negative input: 10 dp at density
        // 2.75 gives 27.5 + 0.5 = 28.
        return (dp * getDensity(ctx) + 0.5f).toInt()
    }

}
