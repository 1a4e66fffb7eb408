/*
 * Looks up one boosted game by package name from the game-manage content provider on a background
 * dispatcher and posts it to gameInfo. A new query cancels the previous job, and onCleared cancels
 * the last one.
 */
package com.xiaomi.gameboosterglobal.setting.viewmodel

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.content.Context
import com.xiaomi.gameboosterglobal.common.app.GameApp
import com.xiaomi.gameboosterglobal.common.storage.room.BoostedGame
import com.xiaomi.gameboosterglobal.gamesmanage.GameManageHelper
import com.xiaomi.gameboosterglobal.util.GameLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class GameSettingsViewModel : ViewModel() {
    companion object {
        private val TAG = GameSettingsViewModel::class.java.simpleName
    }

    private var job: Job? = null
    val gameInfo by lazy { MutableLiveData<BoostedGame>() }
    fun queryGameInfo(context: Context, pkg: String) {
        job?.cancel()
        job =
            CoroutineScope(GameApp.multiThreadDispatcherLazy).launch {
                try {
                    context.contentResolver
                        .query(GameManageHelper.getBoostedGamesUri(), null, "pkg=?", arrayOf(pkg), null)
                        ?.use {
                            // If there is no matching row, the row cannot be parsed or an
                            // exception occurs, nothing is posted and observers keep any earlier
                            // value.
                            if (it.moveToFirst()) {
                                BoostedGame.fromCursor(it)?.apply {
                                    gameInfo.postValue(this)
                                }
                            }
                        }
                } catch (e: Exception) {
                    GameLog.logErrorWithThrowable(TAG, "queryGameInfo failed", e)
                }
            }
    }
    override fun onCleared() {
        super.onCleared()
        job?.cancel()
    }
}
