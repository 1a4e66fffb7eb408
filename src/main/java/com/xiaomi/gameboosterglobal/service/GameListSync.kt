/*
 * Keeps the local game table in step with the server list and schedules the daily job that does
 * this. syncGames chains three steps on the app thread pool. UpdateTimeCheck lets the chain go on
 * only if no full sync has finished within the last day. FirstPageFetcher then requests pages from
 * 1 onward with the stored library version, and UpdateGameHandler applies each page to the
 * database until lastPage. Finally, newly identified local games are inserted, and icons are
 * fetched for games missing a big icon. Every "no need" case ends the chain as an error, and the
 * result is observed on the main thread.
 */
package com.xiaomi.gameboosterglobal.service

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.text.format.DateUtils
import com.xiaomi.gameboosterglobal.bean.GameInfo
import com.xiaomi.gameboosterglobal.bean.UpdateGameBean
import com.xiaomi.gameboosterglobal.common.app.GameApp
import com.xiaomi.gameboosterglobal.common.http.RetrofitHttpClient
import com.xiaomi.gameboosterglobal.common.http.api.AcceleratorApi
import com.xiaomi.gameboosterglobal.common.manager.GameIdentifyManager
import com.xiaomi.gameboosterglobal.common.storage.prefs.CommonPrefs
import com.xiaomi.gameboosterglobal.common.storage.room.DbHelper
import com.xiaomi.gameboosterglobal.common.storage.room.Game
import com.xiaomi.gameboosterglobal.util.GameLog
import com.xiaomi.gameboosterglobal.util.MiuiSystemInfo
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

object GameListSync {
    /**
     * Requests one page and hands the parsed bean to a new UpdateGameHandler for that page. The
     * chain of pages is therefore built by recursion through flatMap.
     */
    private fun fetchGamePage(
        libVersion: String?,
        page: Int,
        pageSize: Int,
        defaultDataVersion: String
    ): Single<Boolean> {
        return (RetrofitHttpClient.rxRequest<UpdateGameBean>(
            RetrofitHttpClient.createService(AcceleratorApi::class.java)
                .getIncrementalData(libVersion, page, pageSize), UpdateGameBean::class.java
        )
                .flatMap(
                    UpdateGameHandler(
                        page,
                        defaultDataVersion,
                        libVersion,
                        pageSize
                    )
                ))
            .subscribeOn(Schedulers.from(GameApp.getThreadPool()))
    }

    /**
     * Holds the page number, the version carried so far and the request parameters, so that the
     * next page request can be built.
     */
    private class UpdateGameHandler(
        private val page: Int,
        private val defaultDataVersion: String,
        private val libVersion: String?,
        private val pageSize: Int
    ) : Function<UpdateGameBean, Single<Boolean>> {
        public override fun apply(updateGameBean: UpdateGameBean): Single<Boolean> {
            val list = updateGameBean.list
            if (list != null && !list.isEmpty()) {
                updateLocalGames(list)
            }
            // Only the first page carries the data version; later pages reuse it
            val dataVersion =
                if ((1 == this.page)) updateGameBean.dataVersion else this.defaultDataVersion
            // A page that is not the last returns the next page's Single, so the outer flatMap
            // waits for every page. For example, three pages produce three requests before true is
            // emitted.
            if (!updateGameBean.lastPage) {
                return fetchGamePage(this.libVersion, this.page + 1, this.pageSize, dataVersion)
            }
            // The time and version are stored only after the last page. If a page fails midway,
            // the earlier pages stay applied to the database, but the next run starts again from
            // the old version.
            CommonPrefs.setGamesLastUpdateTime(System.currentTimeMillis())
            // An empty version leaves the stored library version unchanged.
            if (dataVersion.isNotEmpty()) {
                CommonPrefs.setGameLibVersionCode(dataVersion)
            }
            return Single.just(true)
        }
    }

    private object UpdateTimeCheck : SingleOnSubscribe<Boolean> {
        override fun subscribe(emitter: SingleEmitter<Boolean>) {
            val lastUpdateTime = CommonPrefs.getGamesLastUpdateTime()
            val now = System.currentTimeMillis()
            var hasNewer = true
            // Update at most once a day
            if (lastUpdateTime != 0L) {
                // DAY_IN_MILLIS is 24 h. A sync at 10:00 makes a check at 09:59 the next day skip,
                // because 23 h 59 min is less than 24 h. A stored time of 0 always updates.
                if ((now - lastUpdateTime) < DateUtils.DAY_IN_MILLIS) {
                    hasNewer = false
                }
            }
            if (hasNewer) {
                emitter.onSuccess(true)
            } else {
                // Emitting an error rather than false stops the flatMap chain. GameJobService's
                // error handler then logs it and finishes the job.
                emitter.onError(Exception("<CustomException> No need to update"))
            }
        }
    }

    private object FirstPageFetcher : Function<Boolean, Single<Boolean>> {
        public override fun apply(it: Boolean): Single<Boolean> {
            val libVersion = CommonPrefs.getGameLibVersionCode()
            // The empty default version does not matter here, because page 1 always takes its
            // version from the response.
            return fetchGamePage(libVersion, 1, 200, "")
        }
    }

    private object CheckIdentifiedStep : Function<Boolean, Single<Boolean>> {
        public override fun apply(it: Boolean): Single<Boolean> {
            return checkIdentifiedGames()
        }
    }

    private object LocalGameCheck : SingleOnSubscribe<Boolean> {
        override fun subscribe(emitter: SingleEmitter<Boolean>) {
            // Zero newly inserted games ends the chain with an error, so no icons are fetched.
            if (GameIdentifyManager.insertAllGames() > 0) {
                emitter.onSuccess(true)
            } else {
                emitter.onError(Exception("<CustomException> No new local identified game"))
            }
        }
    }

    private object IdentifiedGameLoader : Function<Boolean, Single<Boolean>> {
        public override fun apply(it: Boolean): Single<Boolean> {
            return GameIdentifyManager.fetchGamesMissingBigIcon()
        }
    }

    /**
     * Registers job id 100 to run GameJobService once a day, kept across reboots and only while
     * charging. Region "IN" allows any network, and all other regions need an unmetered one.
     * Scheduling the same id again replaces the pending job.
     */
    fun scheduleUpdateJob() {
        val context: Context = GameApp.getApplication()
        val jobScheduler =
            context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        val componentName = ComponentName(context, GameJobService::class.java)
        val builder = JobInfo.Builder(100, componentName)
        builder.setPeriodic(DateUtils.DAY_IN_MILLIS)
        builder.setPersisted(true)
        builder.setRequiresCharging(true)
        if ("IN".equals(MiuiSystemInfo.getRegion(), ignoreCase = true)) {
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
        } else {
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED)
        }
        jobScheduler.schedule(builder.build())
    }

    fun syncGames(): Single<Boolean> {
        // Work is subscribed on the thread pool and results are delivered on the main thread, so
        // GameJobService's callbacks run there.
        return Single.create(UpdateTimeCheck)
            .flatMap(FirstPageFetcher)
            .flatMap(CheckIdentifiedStep)
            .subscribeOn(Schedulers.from(GameApp.getThreadPool()))
            .observeOn(AndroidSchedulers.mainThread())
    }

    private fun updateLocalGames(games: List<GameInfo>) {
        for (gameInfo in games) {
            // State 0 deletes the row by package and state 1 inserts a Game with its category. Any
            // other state is only logged. Entries are applied in list order.
            when (gameInfo.state) {
                0 -> {
                    DbHelper.getDatabase().gameDao().deleteByPkg(gameInfo.pkgName)
                    GameLog.logMessage("Update Game list | delete: " + gameInfo.pkgName)
                }

                1 -> {
                    val game = Game(gameInfo.pkgName, gameInfo.category)
                    DbHelper.getDatabase().gameDao().insert(game)
                    GameLog.logMessage("Update Game list | add: " + gameInfo.pkgName)
                }

                else -> GameLog.logErrorMessage("Error state: " + gameInfo.state)
            }
        }
    }

    private fun checkIdentifiedGames(): Single<Boolean> {
        // If no new local game is found, this step's error fails syncGames as a whole, even though
        // the server list and update time were already saved.
        return Single.create(LocalGameCheck)
            .flatMap(IdentifiedGameLoader)
            .subscribeOn(Schedulers.from(GameApp.getThreadPool()))
    }
}
