/*
 * Wraps PackageManager, ActivityManager and activity-start calls for looking up installed apps,
 * launching them and opening links, all as stateless functions on a companion object. Lookups turn
 * failures into null, an empty list or an empty string instead of throwing. Opening links follows
 * fallback chains. openUrl tries the URL as given, then a market details URI built from its id=
 * part. openInBrowser pins a preferred browser package and, when the system would otherwise show a
 * chooser, picks the first handling package from getBrowserPackages. The browser queries use the
 * GameApp application context, not the caller's.
 */
package com.xiaomi.gameboosterglobal.util

import android.app.Activity
import android.app.ActivityManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.content.res.Resources
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import com.xiaomi.gameboosterglobal.common.app.GameApp
import java.util.Locale

class AppUtils {

    companion object AppUtilsCompanion {
        /**
         * Flags 0 asks for no extra sections. An uninstalled package prints the stack trace and
         * returns null.
         */
        fun getPackageInfo(context: Context, packageName: String): PackageInfo? {
            return try {
                context.packageManager.getPackageInfo(packageName, 0)
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
                null
            }
        }

        @Synchronized
        fun getInstalledApps(context: Context): List<ApplicationInfo> {
            return try {
                context.packageManager.getInstalledApplications(0)
            } catch (exception: Exception) {
                emptyList()
            }
        }

        fun getAppLabel(context: Context, pkgName: String): String {
            // Starting from an empty label means an unknown package returns an empty string rather
            // than throwing.
            var applicationLabel: CharSequence = ""
            val packageManager = context.packageManager
            try {
                val applicationInfo = packageManager.getApplicationInfo(pkgName, 0)
                if (applicationInfo != null) {
                    applicationLabel = packageManager.getApplicationLabel(applicationInfo)
                }
            } catch (e: PackageManager.NameNotFoundException) {
            }
            return applicationLabel.toString()
        }

        /**
         * An app counts as system if it carries FLAG_SYSTEM or if its package name contains either
         * of two vendor substrings, so a vendor app without the flag still counts. The substring
         * test is case-sensitive.
         */
        fun isSystemApp(appInfo: ApplicationInfo): Boolean {
            return ((appInfo.flags and ApplicationInfo.FLAG_SYSTEM) != 0 || appInfo.packageName.contains("xiaomi")) ||
                    appInfo.packageName.contains("miui")
        }

        fun openApp(context: Context, packageName: String) {
            val launchIntentForPackage = getLaunchIntent(context, packageName)
            // A package with no launcher entry is silently ignored.
            if (launchIntentForPackage != null) {
                // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK,
                // otherwise the platform throws.
                if (context !is Activity) {
                    launchIntentForPackage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                context.startActivity(launchIntentForPackage)
            }
        }

        fun getLaunchIntent(context: Context, packageName: String): Intent? {
            return context.packageManager.getLaunchIntentForPackage(packageName)
        }

        fun canLaunchApp(context: Context, packageName: String): Boolean {
            return getLaunchIntent(context, packageName) != null
        }

        /**
         * Returns as soon as some app handles the URL. Only when no activity can handle it does
         * the function retry with a market details URI, and a second failure is just logged.
         */
        fun openUrl(context: Context, fullUrl: String) {
            try {
                context.startActivity(Intent("android.intent.action.VIEW", Uri.parse(fullUrl)))
                return
            } catch (e: ActivityNotFoundException) {
            }
            try {
                context.startActivity(
                    Intent(
                        "android.intent.action.VIEW",
                        Uri.parse("market://details?id=${extractId(fullUrl)}")
                    )
                )
            } catch (e1: ActivityNotFoundException) {
                GameLog.logError("AppUtils", "fail")
            }
        }

        /**
         * Returns everything after the first id= through to the end of the string, or an empty
         * string when id= is absent. For example, a URL ending in ?id=com.example.game yields
         * com.example.game.
         */
        private fun extractId(url: String): String {
            return if (url.contains("id=") && url.length > "id=".length) {
                val indexId = url.indexOf("id=")
                url.substring(indexId + "id=".length, url.length)
            } else ""
        }

        /**
         * API 24 and up expose a locale list whose first entry is the primary locale, while older
         * releases have only the single deprecated field. Resources.getSystem reads the device
         * configuration, not any app-level override.
         */
        fun getSystemLocale(): Locale {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Resources.getSystem().configuration.locales.get(0)
            } else Resources.getSystem().configuration.locale
        }

        /**
         * The string resource must be a format pattern taking two arguments: the region from
         * RegionUtils first, then the system locale string, such as en_US.
         */
        fun openLocalizedUrl(context: Context, resourceId: Int) {
            val locale = getSystemLocale().toString()
            val region = RegionUtils.getRegion()
            val url = context.resources.getString(resourceId, region, locale)

            openInBrowser(context, url)
        }

        /**
         * If nothing resolves with the stock browser package set, the package is cleared. If the
         * intent would then open a chooser, the first known browser that can handle the URL is
         * pinned. Otherwise the intent goes out unpinned, and any failure, including a missing
         * handler, is printed and swallowed.
         */
        fun openInBrowser(context: Context, url: String) {
            try {
                val intent = Intent("android.intent.action.VIEW", Uri.parse(url))
                intent.setPackage("com.android.browser")
                if (PackageUtils.resolveActivity(intent) == null) {
                    // Clearing the package lets any app that handles the URL receive it.
                    intent.setPackage(null)
                }
                // A browser is picked here only for an unpinned intent that would open a chooser,
                // so a default handler the user has set is left in place.
                if (TextUtils.isEmpty(intent.getPackage()) && isChooserIntent(intent)) {
                    val findFirstMatchingPackage = findFirstMatchingPackage(intent, getBrowserPackages())
                    if (!TextUtils.isEmpty(findFirstMatchingPackage)) {
                        intent.setPackage(findFirstMatchingPackage)
                    }
                }
                // NEW_TASK is added unconditionally because the caller's context may not be an
                // Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
        }

        /**
         * The outer loop follows the order of packageNames, so the earlier entry wins when several
         * match. Returns null when none match or when the query throws.
         */
        private fun findFirstMatchingPackage(intent: Intent, packageNames: Array<String>): String? {
            try {
                val queryIntentActivities = GameApp.getApplication().packageManager.queryIntentActivities(intent, 0)
                    ?: return null
                for (packageName in packageNames) {
                    for (resolveInfo in queryIntentActivities) {
                        if (matchesPackage(resolveInfo, packageName)) {
                            return packageName
                        }
                    }
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
            return null
        }

        /**
         * Compares the resolved activity's package against the wanted name, tolerating nulls at
         * each step. An empty wanted name never matches.
         */
        private fun matchesPackage(resolveInfo: ResolveInfo?, packageName: String?): Boolean {
            return resolveInfo != null && !TextUtils.isEmpty(packageName) && resolveInfo.activityInfo != null && resolveInfo.activityInfo.packageName != null && resolveInfo.activityInfo.packageName == packageName
        }

        /**
         * The intent counts as going to a chooser when no default activity resolves, when the
         * resolved activity's name contains ResolverActivity, or when it belongs to the android
         * package. An exception also counts as a chooser.
         */
        private fun isChooserIntent(intent: Intent): Boolean {
            try {
                val resolveActivity =
                    GameApp.getApplication().packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)
                return if (resolveActivity?.activityInfo == null || resolveActivity.activityInfo.name == null) {
                    true
                } else {
                    ("ResolverActivity" in resolveActivity.activityInfo.name) || resolveActivity.activityInfo.packageName == "android"
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
            return true
        }

        /**
         * Order matters because findFirstMatchingPackage returns the first entry here that can
         * handle the intent, so the stock browser is preferred over the second entry.
         */
        private val browserPackages = arrayOf("com.android.browser", "com.android.chrome")

        @JvmStatic
        fun getBrowserPackages(): Array<String> {
            return browserPackages
        }

        /**
         * True only when this process's name, found by PID among the running processes, equals the
         * package name. A secondary process whose name has a suffix, or a failed lookup, gives
         * false.
         */
        fun isMainProcess(context: Context): Boolean {
            val packageName = context.packageName ?: return false
            val myPid = android.os.Process.myPid()
            return getProcessName(context, myPid)?.equals(packageName) ?: false
        }

        /**
         * Scans the running app processes linearly. Returns null when the list is null or has no
         * entry with this PID.
         */
        private fun getProcessName(context: Context, pid: Int): String? {
            val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            activityManager.runningAppProcesses?.let { runningProcesses ->
                for (info in runningProcesses) {
                    if (info.pid == pid) {
                        return info.processName
                    }
                }
            }
            return null
        }
    }
}
