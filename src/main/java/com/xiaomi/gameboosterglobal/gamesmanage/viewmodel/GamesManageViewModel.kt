/*
 * Builds the game-management list on a background coroutine and publishes it through two
 * single-fire live events. requestData cancels the job it last started, then loadGames reads the
 * boosted games from a content provider. It keeps only those still installed, using their current
 * labels, and gathers every other launchable non-system app as not yet added. The result is one
 * flat list of section titles, entries and an optional empty-state row, which the observer renders
 * in order. selectedNumber receives the boosted count as a side effect of the same load.
 */
package com.xiaomi.gameboosterglobal.gamesmanage.viewmodel

import android.arch.lifecycle.ViewModel
import android.content.Context
import android.content.pm.ApplicationInfo
import com.xiaomi.gameboosterglobal.R
import com.xiaomi.gameboosterglobal.common.app.GameApp
import com.xiaomi.gameboosterglobal.common.storage.room.BoostedGame
import com.xiaomi.gameboosterglobal.common.livedata.SingleLiveEvent
import com.xiaomi.gameboosterglobal.gamesmanage.GamesManageItem
import com.xiaomi.gameboosterglobal.gamesmanage.GameManageHelper
import com.xiaomi.gameboosterglobal.util.AppUtils
import com.xiaomi.gameboosterglobal.util.GameLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class GamesManageViewModel : ViewModel() {
    val selectedNumber: SingleLiveEvent<Int> by lazy {
        SingleLiveEvent<Int>()
    }
    val dataSource: SingleLiveEvent<List<GamesManageItem>> by lazy {
        SingleLiveEvent<List<GamesManageItem>>()
    }
    private var requestJob: Job? = null

    /**
     * Uses value rather than postValue, so it must be called on the main thread; the loader posts
     * instead because it runs on a worker dispatcher.
     */
    fun setSelectedNumber(number: Int) {
        selectedNumber.value = number
    }

    fun requestData(context: Context) {
        // Cancels the previously started job before replacing it, so only the latest job is
        // tracked and cancelled by onCleared.
        requestJob?.cancel()
        requestJob = CoroutineScope(GameApp.multiThreadDispatcherLazy).launch {
            val games = loadGames(context)
            dataSource.postValue(games)
        }
    }

    private fun loadGames(context: Context): List<GamesManageItem> {
        val boostedGames = mutableListOf<GamesManageItem>()
        try {
            // A null cursor or any exception here leaves boostedGames empty or partial, and the
            // installed-app scan below still runs.
            context.contentResolver.query(GameManageHelper.getBoostedGamesUri(),
                    null, null, null, null)?.use { cursor ->
                while (cursor.moveToNext()) {
                    val game = BoostedGame.fromCursor(cursor)
                    if (game != null) {
                        val pkgInfo = AppUtils.getPackageInfo(context, game.pkg)
                        // Boosted entries whose package is no longer installed are dropped, and
                        // the stored name is replaced by the live label.
                        if (pkgInfo != null) {
                            game.name = pkgInfo
                                    .applicationInfo
                                    .loadLabel(context.packageManager)
                                    .toString()
                            boostedGames.add(GamesManageItem(game))
                        }
                    }
                }
            }
        } catch (e: Exception) {
            GameLog.logErrorWithThrowable(TAG, "load boosted games failed!", e)
        }
        val installedGames = mutableListOf<GamesManageItem>()
        val allInstalledApps = AppUtils.getInstalledApps(context)
        val pm = context.packageManager
        for (appInfo: ApplicationInfo in allInstalledApps) {
            val pkgName = appInfo.packageName
            // Only non-system apps with a launcher entry count, and anything already boosted is
            // skipped, so each package appears in at most one section.
            if (!AppUtils.isSystemApp(appInfo) &&
                    pm.getLaunchIntentForPackage(pkgName) != null) {
                if (!boostedGames.contains(pkgName)) {
                    appInfo.packageName?.let { packageName ->
                        val boostedGame = BoostedGame(packageName, true,
                                name = appInfo.loadLabel(pm).toString())
                        installedGames.add(GamesManageItem(boostedGame))
                    }
                }
            }
        }

        // Example: two boosted games and no others give [added title, g1, g2, not-added title,
        // empty row]; with no boosted games the first title is left out, but the second title
        // always appears.
        val list = mutableListOf<GamesManageItem>()
        // item type 2: section title, 3: empty view
        if (boostedGames.isNotEmpty()) {
            list.add(GamesManageItem(2, context.getString(R.string.gbg_games_added)))
            list.addAll(boostedGames)
        }
        // Posted even when zero, so observers reset their count on every load.
        selectedNumber.postValue(boostedGames.size)
        list.add(GamesManageItem(2, context.getString(R.string.gbg_not_added_game_title)))
        if (installedGames.isNotEmpty()) {
            list.addAll(installedGames)
        } else {
            list.add(GamesManageItem(3,
                    context.getString(R.string.gbg_empty_not_added_game_list)))
        }
        return list
    }

    /**
     * Matches on the wrapped game's package name; items whose game is null never match.
     */
    private fun MutableList<GamesManageItem>.contains(pkgName: String): Boolean {
        for (gameListItem in this) {
            if (gameListItem.game?.pkg == pkgName) {
                return true
            }
        }
        return false
    }

    override fun onCleared() {
        super.onCleared()
        requestJob?.cancel()
    }

    companion object {
        private val TAG =  GamesManageViewModel::class.java.simpleName
    }
}
