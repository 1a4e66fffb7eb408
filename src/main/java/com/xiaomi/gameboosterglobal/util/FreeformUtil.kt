/*
 * Starts another app's activity by explicit component, choosing a launch path by what SystemUtils
 * reports about the platform. launchApp looks up the package's launcher entry and passes its
 * package and class name to launchActivity, which routes to the freeform, multi-window or plain
 * starter. Every starter builds the same MAIN/LAUNCHER intent with FLAG_ACTIVITY_NEW_TASK. If the
 * activity is not found, each starter shows warningText as a short toast and logs the exception.
 */
package com.xiaomi.gameboosterglobal.util

import android.app.ActivityOptions
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.widget.Toast
import android.util.MiuiMultiWindowUtils

import com.xiaomi.gameboosterglobal.R

object FreeformUtil {
    private var tag = "FreeformUtil"

    /**
     * When no launcher entry is found, the package is only logged through GameLog, so the caller
     * sees no toast and nothing starts.
     */
    fun launchApp(context: Context, pkg: String) {
        val ri = PackageUtils.getLauncherActivity(context, pkg)
        if (ri != null) {
            launchActivity(context,
                ri.activityInfo.applicationInfo.packageName, ri.activityInfo.name,
                R.string.gamebox_app_not_find)
        } else {
            GameLog.logError(tag,
                "app not installed, this should not happen, check your pre-order process")
        }
    }

    /**
     * The Pie check comes first, so when SystemUtils reports both Pie and Nougat support the
     * freeform path is taken; warningText is a string resource id used only if the start fails.
     */
    fun launchActivity(context: Context, pkgName: String, activityName: String, warningText: Int) {
        if (SystemUtils.isPieSupported()) {
            startFreeformActivity(context, pkgName, activityName, warningText)
        } else if (SystemUtils.isNougatSupported()) {
            startMultiWindowActivity(context, pkgName, activityName, warningText)
        } else {
            startActivityNormal(context, pkgName, activityName, warningText)
        }
    }

    /**
     * Reached only when both version checks fail, and it starts without an options bundle;
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the activity.
     */
    private fun startActivityNormal(
        context: Context,
        pkgName: String,
        activityName: String,
        warningText: Int,
    ) {
        val intent = Intent()
        val cn = ComponentName(pkgName, activityName)
        intent.action = Intent.ACTION_MAIN
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.component = cn
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(context, context.getString(warningText), Toast.LENGTH_SHORT).show()
            GameLog.logError(tag, e.toString())
        }
    }

    private fun startFreeformActivity(
        context: Context,
        pkgName: String,
        activityName: String,
        warningText: Int,
    ) {
        val intent = Intent()
        val cn = ComponentName(pkgName, activityName)
        intent.action = Intent.ACTION_MAIN
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.component = cn
        // If this returns null the let block is skipped, so nothing is launched, no toast is shown
        // and nothing is logged.
        val options: ActivityOptions? = MiuiMultiWindowUtils.getActivityOptions(context, pkgName)
        options?.let {
            try {
                context.startActivity(intent, it.toBundle())
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(context, context.getString(warningText), Toast.LENGTH_SHORT).show()
                GameLog.logError(tag, e.toString())
            }
        }
    }

    /**
     * Builds the same intent and options as startFreeformActivity; the only difference is which
     * branch of launchActivity calls it.
     */
    private fun startMultiWindowActivity(
        context: Context,
        pkgName: String,
        activityName: String,
        warningText: Int,
    ) {
        val intent = Intent()
        val cn = ComponentName(pkgName, activityName)
        intent.action = Intent.ACTION_MAIN
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.component = cn
        // A null result skips the launch silently, just as in startFreeformActivity.
        val options: ActivityOptions? = MiuiMultiWindowUtils.getActivityOptions(context, pkgName)
        options?.let {
            try {
                context.startActivity(intent, it.toBundle())
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(context, context.getString(warningText), Toast.LENGTH_SHORT).show()
                GameLog.logError(tag, e.toString())
            }
        }
    }
}
