/*
 * Logs game-list analytics: game counts, rotation and display-mode switches, game clicks with
 * their list position, and adds, removes and starts keyed by package name. Each report is dropped
 * when the analytics singleton is null. reportInstalledGameCount gathers counts in a new coroutine
 * on GameApp.multiThreadDispatcherLazy. It combines database stats with the installed user apps,
 * then passes the counts to reportGameCounts, which forwards them to the private sendGameCounts.
 * Failures there are logged rather than thrown.
 */
package com.xiaomi.gameboosterglobal.statistics.events

import com.xiaomi.gameboosterglobal.common.app.GameApp
import com.xiaomi.gameboosterglobal.common.storage.room.DbHelper
import com.xiaomi.gameboosterglobal.statistics.core.AnalyticsManager
import com.xiaomi.gameboosterglobal.util.GameLog
import com.xiaomi.gameboosterglobal.util.PackageUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

object GameListEvents {

fun reportGameCounts(installed: Int, display: Int, picIconCount: Int, picLanCount: Int) {
    sendGameCounts(installed, display, picIconCount, picLanCount)
}

fun reportRotationSwitch(isVertical: Boolean) {
    val value = if (isVertical) "vertical" else "landscape"
    AnalyticsManager.getInstance()?.logEvent(
            "display_rotation_switch",
            mapOf("switch" to value)
    )
}

fun reportDisplayModeSwitch(isGrid: Boolean) {
    val value = if (isGrid) "grid" else "icon"
    AnalyticsManager.getInstance()?.logEvent(
            "display_mode_switch",
            mapOf("switch" to value)
    )
}

private fun sendGameCounts(installed: Int, display: Int, picIconCount: Int, picLanCount: Int) {
    // All four counts are sent as strings, so an installed count of 3 becomes "3".
    AnalyticsManager.getInstance()?.logEvent(
            "game_count",
            mapOf("installed" to installed.toString(),
                    "display" to display.toString(),
                    "pic_icon_count" to picIconCount.toString(),
                    "pic_lan_count" to picLanCount.toString())
    )
}

fun reportGameClickStart(name: String, position: Int) {
    AnalyticsManager.getInstance()?.logEvent(
            "game_click_start",
            mapOf("title" to name,
                    "position" to position.toString())
    )
}

fun reportGameClickIcon(name: String, position: Int) {
    AnalyticsManager.getInstance()?.logEvent(
            "game_click_icon",
            mapOf("title" to name,
                    "position" to position.toString())
    )
}

fun reportGameAdd(pkg: String) {
    AnalyticsManager.getInstance()?.logEvent(
            "game_add",
            mapOf("title" to pkg)
    )
}

fun reportGameRemove(pkg: String) {
    AnalyticsManager.getInstance()?.logEvent(
            "game_remove",
            mapOf("title" to pkg)
    )
}

fun reportGameStart(pkg: String) {
    AnalyticsManager.getInstance()?.logEvent(
            "game_start",
            mapOf("title" to pkg)
    )
}

fun reportInstalledGameCount() {
    // The new scope is not kept anywhere, so the launch is fire-and-forget: the function returns
    // at once and nothing awaits the result.
    CoroutineScope(GameApp.multiThreadDispatcherLazy).launch {
        try {
            val stat = DbHelper.getDatabase().boostedGameDao().getStat()
            val installGameDb = DbHelper.getDatabase().gameDao()
            val installedApps =
                    PackageUtils.getInstalledUserApps(GameApp.getApplication())
            // Counts only installed user apps for which gameDao().hasPkg is true, so 40 installed
            // apps with 3 matching packages gives 3; the other three counts come straight from the
            // boosted-game stat.
            var count = 0
            for (app in installedApps) {
                val packageName = app.packageName
                if (installGameDb.hasPkg(packageName)) {
                    count++
                }
            }
            reportGameCounts(
                    count, stat.total, stat.iconTotal, stat.lanIconTotal
            )
        } catch (exception: Exception) {
            // Any exception from the database or the package query lands here, and in that case no
            // game_count event is sent.
            GameLog.logErrorWithThrowable(
                    "GameListEvent", "eventGameCount failed!", exception
            )
        }
    }
}
}
