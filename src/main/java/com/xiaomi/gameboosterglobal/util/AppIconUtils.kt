/*
 * Resolves an app's launcher icon as a Drawable at the launcher's large-icon density, and falls
 * back to the system default app icon. getAppIconByPackage looks up the package's ApplicationInfo
 * and passes it to getAppIcon. getAppIcon gets that app's Resources and hands them to
 * loadDensityIcon. When a lookup fails or the icon id is zero, getAppIcon uses getDefaultIcon
 * instead.
 */
package com.xiaomi.gameboosterglobal.util

import android.app.ActivityManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.os.Build

class AppIconUtils {
    companion object {
        private fun getDefaultIcon(context: Context): Drawable? {
            // Reads the framework's own default app icon from the system Resources.
            return loadDensityIcon(context, Resources.getSystem(), android.R.mipmap.sym_def_app_icon)
        }

        private fun loadDensityIcon(
            context: Context, resources: Resources, resId: Int
        ): Drawable? {
            // Both a NotFoundException and a null drawable fall through to the default icon.
            return try {
                val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                // Uses the density the launcher asks for, so the icon matches launcher sizing
                // rather than the screen density.
                val density = am.launcherLargeIconDensity
                // The overload that takes a Theme exists from API 22; older versions use the
                // two-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    resources.getDrawableForDensity(resId, density, null)
                } else {
                    resources.getDrawableForDensity(resId, density)
                }
            } catch (e: Resources.NotFoundException) {
                null
            } ?: getDefaultIcon(context)
        }

        fun getAppIcon(context: Context, info: ApplicationInfo): Drawable? {
            var res: Resources? = null
            try {
                val pm = context.packageManager
                res = pm.getResourcesForApplication(info)
            } catch (_: PackageManager.NameNotFoundException) {
            }
            // An icon id of 0 means the app declares no icon resource.
            return if (res != null && info.icon != 0) {
                loadDensityIcon(context, res, info.icon)
            } else getDefaultIcon(context)
        }

        fun getAppIconByPackage(context: Context, packageName: String): Drawable? {
            var appInfo: ApplicationInfo? = null
            try {
                val pm = context.packageManager
                appInfo = pm.getPackageInfo(packageName, 0)?.applicationInfo
            } catch (_: Exception) {
            }
            // Returns null when the package can't be found, whereas getAppIcon returns the default
            // icon.
            return if(appInfo == null) null else getAppIcon(context, appInfo)
        }
    }
}
