/*
 * Kills the background processes of running apps off the main thread, sparing a set built from the
 * whitelist and two current packages.
 */
package com.xiaomi.gameboosterglobal.util

import android.app.ActivityManager
import android.content.Context
import com.xiaomi.gameboosterglobal.common.app.GameApp
import com.xiaomi.gameboosterglobal.common.manager.WhiteListManager
import com.xiaomi.gameboosterglobal.common.storage.prefs.BoosterPrefs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The toolbox's one-key clean.
 */
object PackageCleaner {

    /**
     * Ends the background processes of the running apps, sparing callerPkg, the game being boosted
     * and the apps on the memory-cleanup whitelist; the system keeps foreground processes alive.
     * Runs on the multi-thread dispatcher, since the whitelist comes from the database.
     */
    fun clean(context: Context, callerPkg: String): Job {
        // A fresh scope per call ties the work to no lifecycle; the returned Job is the only
        // handle for cancelling or awaiting it.
        return CoroutineScope(GameApp.multiThreadDispatcherLazy).launch {
            val spared = WhiteListManager.getWhiteList().toHashSet()
            spared.add(callerPkg)
            spared.add(BoosterPrefs.getCurrentBoosterPkg())
            val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val running = activityManager.runningAppProcesses ?: return@launch
            // One process can list several packages and one package can run in several processes,
            // so distinct kills each name once: processes [a], [a, b] and [c], with c spared, kill
            // a and b.
            running.flatMap { it.pkgList.orEmpty().asList() }.distinct()
                    .filterNot { it in spared }
                    .forEach { activityManager.killBackgroundProcesses(it) }
        }
    }
}
