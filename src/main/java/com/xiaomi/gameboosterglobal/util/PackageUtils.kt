/*
 * Answers package queries: which installed packages count as user apps, which activity launches a
 * given package, and how an intent resolves. getInstalledUserApps filters the list cached by
 * AppCacheManager through isUserApp rather than querying the package manager. The other two
 * lookups query the package manager and return null when nothing matches.
 */
package com.xiaomi.gameboosterglobal.util

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import com.xiaomi.gameboosterglobal.common.app.GameApp
import com.xiaomi.gameboosterglobal.toolbox.AppCacheManager

/**
 * @description: utils for package operations
 */
object PackageUtils {
    private const val TAG = "PackageUtils"
    private const val VERSION = "1.5.160106"

    fun isUserApp(info: ApplicationInfo): Boolean {
        // Both tests must pass. Uid 10123 without FLAG_SYSTEM is a user app, while uid 1000, or
        // any package with FLAG_SYSTEM set, is not.
        return info.uid >= 10000 && (info.flags and ApplicationInfo.FLAG_SYSTEM) == 0
    }


    fun getInstalledUserApps(context: Context): ArrayList<PackageInfo> {
        val installedPkgs = AppCacheManager.getInstance(context).getInstalledPackages()
        val userApps = ArrayList<PackageInfo>()

        // The order of the cached list is kept, and an empty cache gives an empty list.
        for (pkg in installedPkgs) {
            val appInfo = pkg.applicationInfo
            if (isUserApp(appInfo)) {
                userApps.add(pkg)
            }
        }

        return userApps

    }


    /**
     * 获取应用的启动Activity信息。
     */
    fun getLauncherActivity(ctx: Context?, packageName: String?): ResolveInfo? {
        if (ctx == null || packageName == null) {
            return null
        }
        val pm = ctx.packageManager
        val intent = Intent(Intent.ACTION_MAIN, null)
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        intent.setPackage(packageName)
        // Matches only activities of packageName that declare MAIN with LAUNCHER; when several do,
        // the first one the package manager returns is used.
        val activitys = pm.queryIntentActivities(intent, 0)

        return if (activitys == null || activitys.isEmpty()) {
            null
        } else activitys[0]

    }


    fun resolveActivity(intent: Intent): ResolveInfo? {
        try {
            // Uses the application context from GameApp, so no caller context is needed; no match
            // or any exception yields null.
            return GameApp.getApplication().packageManager.resolveActivity(intent, 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

}
