/*
 * Loads the boosted games from the game-manage content provider on a background dispatcher and
 * publishes them through the games LiveData. Each loadGames call cancels the previous job before
 * it starts a new one, and onCleared cancels whatever is still running. A row is kept only when it
 * parses into a game whose package is still installed. Each kept game takes its display name from
 * the installed app's label.
 */
package com.xiaomi.gameboosterglobal.setting.viewmodel

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.content.Context
import com.xiaomi.gameboosterglobal.common.app.GameApp
import com.xiaomi.gameboosterglobal.common.storage.room.BoostedGame
import com.xiaomi.gameboosterglobal.gamesmanage.GameManageHelper
import com.xiaomi.gameboosterglobal.util.AppUtils
import com.xiaomi.gameboosterglobal.util.GameLog
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class GameListSettingsViewModel : ViewModel() {
    companion object {
        private val TAG = GameListSettingsViewModel::class.java.simpleName
    }

    private var job: Job? = null
    val games = MutableLiveData<List<BoostedGame>>()

    fun loadGames(context: Context) {
        job?.cancel()
        // Only a weak reference goes into the coroutine; if the context is collected first, an
        // empty list is posted.
        val contextWR = WeakReference(context)
        job =
                CoroutineScope(GameApp.multiThreadDispatcherLazy).launch {
                    val ret = queryBoostedGames(contextWR)
                    // postValue is used because this runs off the main thread.
                    games.postValue(ret)
                }
    }

    private fun queryBoostedGames(context: WeakReference<Context>): List<BoostedGame> {
        val ret = mutableListOf<BoostedGame>()
        val ctx = context.get() ?: return ret
        try {
            ctx.contentResolver
                    .query(GameManageHelper.getBoostedGamesUri(), null, null, null, null)
                    ?.use { cursor ->
                        while (cursor.moveToNext()) {
                            BoostedGame.fromCursor(cursor)?.let { game ->
                                // Only games that are still installed are listed
                                AppUtils.getPackageInfo(ctx, game.pkg)?.let { info ->
                                    game.name = info.applicationInfo.loadLabel(ctx.packageManager).toString()
                                    ret.add(game)
                                }
                            }
                        }
                    }
        } catch (e: Exception) {
            GameLog.logErrorWithThrowable(TAG, "loadBoostedGames failed", e)
        }

        return ret
    }

    override fun onCleared() {
        super.onCleared()
        job?.cancel()
    }
}
