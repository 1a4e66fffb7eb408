/*
 * Keeps one cache per process of the installed packages, with their signatures, inside a
 * SoftReference, together with a concurrent label map. The constructor registers two receivers on
 * the application context. Package add, remove and replace broadcasts empty the package list, and
 * remove and replace also drop that package's label. A locale change empties every label.
 * getInstalledPackages and the package receiver share the lock, so a reload and an invalidation
 * never interleave.
 */
package com.xiaomi.gameboosterglobal.toolbox

import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import java.lang.ref.SoftReference
import java.util.concurrent.ConcurrentHashMap

/**
 * One instance per process, created through getInstance().
 */
class AppCacheManager private constructor(context: Context) {

    private val packageManager: PackageManager
    private val activityManager: ActivityManager
    private val lock = Any()
    /**
     * Keyed by package name. It is a ConcurrentHashMap, so the receivers clear it without taking
     * the lock.
     */
    private val labelCache = ConcurrentHashMap<String, Any>()
    /**
     * Starts as an empty list, so the first getInstalledPackages call queries PackageManager.
     */
    private var installedPackagesRef = SoftReference<ArrayList<PackageInfo>>(ArrayList())

    init {
        // The application context is used because this instance stays in a static field for the
        // life of the process.
        val appContext = context.applicationContext
        packageManager = appContext.packageManager
        activityManager =
            appContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

        val appChangedFilter = IntentFilter().apply {
            addAction(Intent.ACTION_PACKAGE_REMOVED)
            addAction(Intent.ACTION_PACKAGE_REPLACED)
            addAction(Intent.ACTION_PACKAGE_ADDED)
            // Package broadcasts carry a "package:" data URI, so the filter matches them only when
            // this scheme is declared.
            addDataScheme("package")
        }
        appContext.registerReceiver(PackageChangedReceiver(), appChangedFilter)

        val localeChangedFilter = IntentFilter(Intent.ACTION_LOCALE_CHANGED)
        appContext.registerReceiver(LocaleChangedReceiver(), localeChangedFilter)
    }

    fun getInstalledPackages(): List<PackageInfo> {
        return synchronized(lock) {
            // Returns the cached list when the soft reference still holds a non-empty one.
            // Otherwise it queries again, so an empty result is re-queried on every call. Callers
            // get the cached ArrayList itself, not a copy.
            installedPackagesRef.get().takeIf { !it.isNullOrEmpty() }
                ?: run {
                    ArrayList<PackageInfo>().also {
                        it.addAll(packageManager.getInstalledPackages(PackageManager.GET_SIGNATURES))
                        installedPackagesRef = SoftReference(it)
                    }
                }
        }
    }

    private inner class LocaleChangedReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            labelCache.clear()
        }
    }

    private inner class PackageChangedReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            if (intent == null || intent.action == null) {
                return
            }
            if (intent.action == Intent.ACTION_PACKAGE_REMOVED || intent.action == Intent.ACTION_PACKAGE_REPLACED) {
                val uri = intent.data ?: return
                // For a URI "package:com.example.app", the scheme-specific part is
                // "com.example.app".
                val pkg = uri.schemeSpecificPart
                labelCache.remove(pkg)
            }
            // Runs for every package action, added ones included, so the next getInstalledPackages
            // call reloads.
            synchronized(lock) { installedPackagesRef.clear() }
        }
    }

    companion object {
        private var instance: AppCacheManager? = null

        /**
         * Locks on the companion, so concurrent first calls build one instance. Only the first
         * caller's context is used.
         */
        @Synchronized
        fun getInstance(context: Context): AppCacheManager {
            if (instance == null) {
                instance = AppCacheManager(context)
            }
            return instance as AppCacheManager
        }
    }
}
