/*
 * Runs the game list sync as a JobScheduler job. Without privacy consent, onStartJob returns false
 * and nothing runs. Otherwise it subscribes to GameListSync.syncGames and returns true, which
 * keeps the job open until jobFinished is called. onStopJob disposes the subscription.
 */
package com.xiaomi.gameboosterglobal.service

import android.app.job.JobParameters
import android.app.job.JobService
import com.xiaomi.gameboosterglobal.common.storage.prefs.CommonPrefs
import com.xiaomi.gameboosterglobal.util.GameLog
import io.reactivex.disposables.CompositeDisposable

class GameJobService : JobService() {
    private val compositeDisposable by lazy {
        CompositeDisposable()
    }

    override fun onStartJob(params: JobParameters): Boolean {
        if (!CommonPrefs.hasAgreedPrivacyAgreement()) {
            return false
        }
        compositeDisposable.add(GameListSync.syncGames().subscribe({
            GameLog.logMessage("sync games | success")
            // false means no retry, whether the sync succeeded or failed.
            jobFinished(params, false)
        }, { t ->
            GameLog.logErrorMessage("sync games | fail: $t")
            jobFinished(params, false)
        }))
        GameLog.logMessage("onStartJob")
        return true
    }

    override fun onStopJob(params: JobParameters): Boolean {
        GameLog.logMessage("onStopJob")
        compositeDisposable.dispose()
        // false means the job is not rescheduled after the system stops it.
        return false
    }
}
