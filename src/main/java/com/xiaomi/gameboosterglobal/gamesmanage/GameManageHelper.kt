/*
 * Moves games between a boosted list, a blacklist and a whitelist of apps, each reached as a path
 * under one content provider authority. Each public method starts a coroutine on
 * GameApp.multiThreadDispatcherLazy in a new, untracked scope, so it returns before the provider
 * is touched and cannot report a result. Any exception is only logged with TAG. Adding games to
 * one game list pairs a bulk insert with a delete from the other list, so a game moved into one
 * list is dropped from the other.
 */
package com.xiaomi.gameboosterglobal.gamesmanage

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.net.Uri
import com.xiaomi.gameboosterglobal.common.app.GameApp
import com.xiaomi.gameboosterglobal.common.storage.room.BoostedGame
import com.xiaomi.gameboosterglobal.util.GameLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

object GameManageHelper {

    private val TAG = GameManageHelper::class.java.simpleName

    /**
     * Public, unlike the other two URI builders. A new Uri is built on every call.
     */
    fun getBoostedGamesUri(): Uri {
        return Uri.Builder().apply {
            scheme(ContentResolver.SCHEME_CONTENT)
            authority("com.xiaomi.gameboosterglobal.provider")
            path("boostedGames")
        }.build()
    }

    private fun getBlackListGamesUri(): Uri {
        return Uri.Builder().apply {
            scheme(ContentResolver.SCHEME_CONTENT)
            authority("com.xiaomi.gameboosterglobal.provider")
            path("blackListGames")
        }.build()
    }

    private fun getWhiteListAppsUri(): Uri {
        return Uri.Builder().apply {
            scheme(ContentResolver.SCHEME_CONTENT)
            authority("com.xiaomi.gameboosterglobal.provider")
            path("whiteListApps")
        }.build()
    }

    /**
     * Copies only followHand, sensitivity, edge and hdr from gameInfo onto the stored row with the
     * same pkg, keeping every other stored column. If no row matches or BoostedGame.fromCursor
     * returns null, nothing is written.
     */
    fun updateGameSettingsInfo(context: Context, gameInfo: BoostedGame) {
        CoroutineScope(GameApp.multiThreadDispatcherLazy).launch {
            try {
                val pkg = gameInfo.pkg
                // use closes the cursor even if the update throws. A null cursor skips the whole
                // block.
                context.contentResolver
                    .query(getBoostedGamesUri(), null, "pkg=?", arrayOf(pkg), null)
                    ?.use {
                        if (it.moveToFirst()) {
                            val boostedGame = BoostedGame.fromCursor(it)
                            if (boostedGame != null) {
                                if (boostedGame.followHand != gameInfo.followHand)
                                    boostedGame.followHand = gameInfo.followHand
                                if (boostedGame.sensitivity != gameInfo.sensitivity)
                                    boostedGame.sensitivity = gameInfo.sensitivity
                                if (boostedGame.edge != gameInfo.edge)
                                    boostedGame.edge = gameInfo.edge
                                if (boostedGame.hdr != gameInfo.hdr)
                                    boostedGame.hdr = gameInfo.hdr

                                // The update passes no selection, so which row changes is left to
                                // the provider and the values.
                                val values = BoostedGame.toContentValues(boostedGame)
                                context.contentResolver
                                    .update(getBoostedGamesUri(), values, null, null)
                            }
                        }
                    }
            } catch (e: Exception) {
                GameLog.logErrorWithThrowable(TAG, "updateBoostedGame failed", e)
            }
        }
    }

    fun addToBoostedGameList(context: Context, list: List<BoostedGame>) {
        // An empty list returns here, before any coroutine is launched.
        if (list.isEmpty()) return

        CoroutineScope(GameApp.multiThreadDispatcherLazy).launch {
            try {
                val pkgNames = ArrayList<String>()
                val values = ArrayList<ContentValues>()

                list.forEach {
                    pkgNames.add(it.pkg)
                    val contentValue = BoostedGame.toContentValues(it)
                    // 标记为新添加的游戏
                    contentValue.put("newAdded", true)
                    values.add(contentValue)
                }

                // The insert runs first and shares the try with the delete. If bulkInsert throws,
                // the blacklist delete is skipped and only the error is logged. Example: games A
                // and B give two rows with newAdded set to true, and the delete receives the
                // arguments A and B.
                context.contentResolver.apply {
                    bulkInsert(getBoostedGamesUri(), values.toTypedArray())
                    // The package names are passed only as selection arguments with a null
                    // selection string, so how they are matched is up to the provider.
                    delete(getBlackListGamesUri(), null, pkgNames.toTypedArray())
                }
            } catch (e: Exception) {
                GameLog.logErrorWithThrowable(TAG, "addToBoostedGameList failed", e)
            }
        }
    }

    fun addToBlackGameList(context: Context, list: List<BoostedGame>) {
        if (list.isEmpty()) return

        CoroutineScope(GameApp.multiThreadDispatcherLazy).launch {
            try {
                val pkgNames = ArrayList<String>()
                val values = ArrayList<ContentValues>()

                list.forEach {
                    pkgNames.add(it.pkg)
                    // Blacklist rows hold only the package name, not the full BoostedGame values.
                    values.add(ContentValues().apply { put("pkg", it.pkg) })
                }

                // This mirrors addToBoostedGameList: insert into the blacklist first, then delete
                // the same packages from the boosted list.
                context.contentResolver.apply {
                    bulkInsert(getBlackListGamesUri(), values.toTypedArray())
                    delete(getBoostedGamesUri(), null, pkgNames.toTypedArray())
                }
            } catch (e: Exception) {
                GameLog.logErrorWithThrowable(TAG, "addToBlackGameList failed", e)
            }
        }
    }

    /**
     * Uses the application context, so no caller context is needed. An empty pkgs still launches a
     * delete with no arguments.
     */
    fun removeFromBoostedGameList(vararg pkgs: String) {
        CoroutineScope(GameApp.multiThreadDispatcherLazy).launch {
            try {
                GameApp.getApplication().contentResolver
                    .delete(getBoostedGamesUri(), null, pkgs)
            } catch (e: Exception) {
                GameLog.logErrorWithThrowable(TAG, "removeFromBoostedGameList failed!", e)
            }
        }
    }

    fun removeFromBlackGameList(vararg pkgs: String) {
        CoroutineScope(GameApp.multiThreadDispatcherLazy).launch {
            try {
                GameApp.getApplication().contentResolver
                    .delete(getBlackListGamesUri(), null, pkgs)
            } catch (e: Exception) {
                GameLog.logErrorWithThrowable(TAG, "removeFromBlackGameList failed!", e)
            }
        }
    }

    fun removeFromWhiteAppList(vararg pkgs: String) {
        CoroutineScope(GameApp.multiThreadDispatcherLazy).launch {
            try {
                GameApp.getApplication().contentResolver
                    .delete(getWhiteListAppsUri(), null, pkgs)
            } catch (e: Exception) {
                GameLog.logErrorWithThrowable(TAG, "removeFromWhiteAppList failed!", e)
            }
        }
    }
}
