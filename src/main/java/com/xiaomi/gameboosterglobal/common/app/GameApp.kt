/*
 * Holds process-wide singletons in a companion object: the Application given to init, a lazily
 * built network watcher, a fixed thread pool and a coroutine dispatcher running on that pool. init
 * must run before any other member, because the watcher and the context getters read the lateinit
 * application. The pool and the dispatcher are built on first request and shared after that.
 */
package com.xiaomi.gameboosterglobal.common.app

import android.app.Application
import android.content.Context
import com.xiaomi.gameboosterglobal.common.net.NetWatcher
import com.xiaomi.gameboosterglobal.common.storage.prefs.AppPrefs
import com.xiaomi.gameboosterglobal.util.AppUtils
import com.xiaomi.gameboosterglobal.util.SystemUtils
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher

class GameApp {
    companion object {

        /**
         * Set only by init; reading it before init throws UninitializedPropertyAccessException.
         */
        private lateinit var app: Application

        /**
         * Built on the first listener call and registered with the application, so init must have
         * run first.
         */
        private val netWatcher: Lazy<NetWatcher> = lazy {
            NetWatcher().apply { register(getApplication()) }
        }

        private val threadPool: Lazy<ExecutorService> = lazy {
            // Two threads per CPU, so 4 CPUs give 8 threads.
            Executors.newFixedThreadPool(SystemUtils.getCpuCount() * 2)
        }

        private val multiThreadCoroutineDispatcher: Lazy<ExecutorCoroutineDispatcher> = lazy {
            threadPool.value.asCoroutineDispatcher()
        }


        /**
         * True only in the main process on the launch where the stored marker was still set; on
         * later launches it stays false.
         */
        var isFirstLaunch = false

        fun init(app: Application) {
            this.app = app

            // Flag the first launch once, then clear the stored first-launch marker
            if (AppUtils.isMainProcess(getApplication()) && AppPrefs.isFirstLaunch) {
                isFirstLaunch = true
                AppPrefs.markFirstLaunchDone()
            }
        }

        fun getApplication(): Application {
            return app
        }


        fun registerListener(context: Context, listener: NetWatcher.NetChangeListener) {
            getNetWatcher().watch(context, listener)
        }

        fun unregisterListener(listener: NetWatcher.NetChangeListener) {
            getNetWatcher().unwatch(listener)
        }

        fun getContext(): Context {
            return getApplication()
        }

        fun getThreadPool(): ExecutorService {
            return threadPool.value
        }

        /**
         * The dispatcher of multiThreadCoroutineDispatcher, built on first use.
         */
        val multiThreadDispatcherLazy: ExecutorCoroutineDispatcher
            get() = multiThreadCoroutineDispatcher.value


        private fun getNetWatcher(): NetWatcher {
            return netWatcher.value
        }

    }
}
