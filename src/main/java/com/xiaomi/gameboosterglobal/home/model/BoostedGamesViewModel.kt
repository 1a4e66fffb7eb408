/*
 * Holds home screen data: a banner card fetched once over HTTP and exposed as LiveData, plus a
 * static loader for the boosted games list. The banner request is tracked in a CompositeDisposable
 * that is disposed when the ViewModel is cleared. Boosted games are read from the app's content
 * provider on a background dispatcher. A row is kept only if its package is still installed, with
 * its label filled in, and rows for missing packages are deleted from the provider before the list
 * goes to the consumer.
 */
package com.xiaomi.gameboosterglobal.home.model

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.content.Context
import android.net.Uri
import com.xiaomi.gameboosterglobal.bean.BannerCardBean
import com.xiaomi.gameboosterglobal.common.app.GameApp
import com.xiaomi.gameboosterglobal.common.http.RetrofitHttpClient
import com.xiaomi.gameboosterglobal.common.http.api.AcceleratorApi
import com.xiaomi.gameboosterglobal.common.storage.room.BoostedGame
import com.xiaomi.gameboosterglobal.util.AppUtils
import com.xiaomi.gameboosterglobal.util.GameLog
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BoostedGamesViewModel : ViewModel() {
    private var bannerLoaded = false
    private val compositeDisposable by lazy { CompositeDisposable() }
    val bannerCard by lazy { MutableLiveData<BannerCardBean>() }

    fun loadBannerCard() {
        // Skips the request once a banner has arrived; bannerLoaded is set only on success, so a
        // failed request is retried on the next call.
        if (bannerLoaded) return
        compositeDisposable.add(RetrofitHttpClient.rxRequestOnMain(
                RetrofitHttpClient.createService(AcceleratorApi::class.java).getBoosterCards(), BannerCardBean::class.java)
                .subscribe({
                    GameLog.logInfo(TAG, "info::$it")
                    bannerCard.postValue(it)
                    bannerLoaded = true
                }, {
                    GameLog.logInfo(TAG, "error::$it")
                }))

    }

    override fun onCleared() {
        super.onCleared()
        compositeDisposable.dispose()
    }

    companion object {
        private const val TAG = "BoostedGamesViewModel"
        private fun boostedGamesUri(): Uri {
            return Uri.Builder().scheme("content").authority("com.xiaomi.gameboosterglobal.provider").path("boostedGames").build()
        }

        /**
         * For example, three rows where one package is uninstalled give a list of two games and
         * one delete call naming that package.
         */
        private fun queryBoostedGames(context: WeakReference<Context>): MutableList<BoostedGame> {
            val list = ArrayList<BoostedGame>()
            val missGames = ArrayList<String>()
            // If the context has already been collected, an empty list is returned and no query is
            // made.
            val ctx = context.get() ?: return list
            try {
                ctx.contentResolver.query(boostedGamesUri(), null, null, null, null).use { cursor ->
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            val game = BoostedGame.fromCursor(cursor)
                            if (game != null) {
                                val pi = AppUtils.getPackageInfo(ctx, game.pkg)
                                if (pi != null) {
                                    game.name = pi.applicationInfo.loadLabel(ctx.packageManager).toString()
                                    list.add(game)
                                } else {
                                    missGames.add(game.pkg)
                                }
                            }
                        }
                    }
                }
                // Games that are no longer installed are removed from the provider
                if (missGames.isNotEmpty()) {
                    // The package names are passed as selection arguments with no selection
                    // clause, so matching them is left to the provider.
                    ctx.contentResolver.delete(boostedGamesUri(), null, missGames.toTypedArray())
                }
            } catch (e: Exception) {
                GameLog.logErrorWithThrowable(TAG, "loadBoostedGames failed", e)
            }
            return list
        }

        fun loadBoostedGames(coroutineScope: CoroutineScope, context: Context, consumer: Consumer<MutableList<BoostedGame>>) {
            coroutineScope.launch {
                // The query runs on GameApp.multiThreadDispatcherLazy; the consumer is then called
                // back in the launching scope's context.
                val list = withContext(GameApp.multiThreadDispatcherLazy) {
                    queryBoostedGames(WeakReference(context))
                }
                consumer.accept(list)
            }
        }
    }
}
