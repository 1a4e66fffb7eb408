/*
 * Manages a game-boost session. A listener from the system's ProcessManager reports foreground app
 * changes, and the manager debounces them onto its own HandlerThread. There it checks the package
 * against the boosted-game database and starts or stops every supported FeatureService. It also
 * sets the boosting flags in Settings.Secure, shows toasts and toggles the toolbox. Broadcast
 * receivers feed the same handler: lock-screen events stop or re-check the session, and package
 * install and remove events update the game lists. A short-lived binding to a feedback service
 * reads a mode, and when the mode is 2 it hands over the boosted package names. Nearly all session
 * state, such as boosting, toastShown and lockScreenRegistered, changes only inside handler
 * messages, so the steps run one at a time.
 */
package com.xiaomi.gameboosterglobal.service

import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.Message
import android.provider.Settings
import android.util.Log
import android.widget.Toast
import com.miui.feedbackcontrol.IFeedbackControl
import com.xiaomi.gameboosterglobal.R
import com.xiaomi.gameboosterglobal.common.app.GameApp
import com.xiaomi.gameboosterglobal.common.app.RemoteConfigManager
import com.xiaomi.gameboosterglobal.common.manager.GameIdentifyManager
import com.xiaomi.gameboosterglobal.common.storage.prefs.BoosterPrefs
import com.xiaomi.gameboosterglobal.common.storage.room.BoostedGame
import com.xiaomi.gameboosterglobal.common.storage.room.DbHelper
import com.xiaomi.gameboosterglobal.gamesmanage.GameManageHelper
import com.xiaomi.gameboosterglobal.gbgservices.AntiMistakeTouchController
import com.xiaomi.gameboosterglobal.gbgservices.AntiMsgController
import com.xiaomi.gameboosterglobal.gbgservices.AudioOptimizationService
import com.xiaomi.gameboosterglobal.gbgservices.DisplayOptimizationService
import com.xiaomi.gameboosterglobal.gbgservices.FeatureService
import com.xiaomi.gameboosterglobal.gbgservices.HandsFreeService
import com.xiaomi.gameboosterglobal.gbgservices.NetworkOptimizationService
import com.xiaomi.gameboosterglobal.gbgservices.PreferenceInitializer
import com.xiaomi.gameboosterglobal.statistics.events.GameListEvents
import com.xiaomi.gameboosterglobal.toolbox.ToolBoxDelegate
import com.xiaomi.gameboosterglobal.util.GameLog
import com.xiaomi.gameboosterglobal.util.NotificationHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.math.max
import miui.process.ForegroundInfo
import miui.process.IForegroundInfoListener
import miui.process.ProcessManager

/**
 * Constructing an instance starts everything at once: listeners are registered and the feedback
 * service is bound. onDestroy is the counterpart that tears this down and ends the handler thread.
 */
class GameBoosterServiceManager(private val context: Context) {
    companion object {
        private val TAG = GameBoosterServiceManager::class.java.simpleName
        
        /**
         * Each code below is dispatched by handleMessage on the handler thread, so work posted
         * from binder or receiver threads runs there in queue order.
         */
        private const val MSG_START_BOOSTER_SERVICE: Int = 0x01
        private const val MSG_STOP_BOOSTER_SERVICE: Int = 0x02
        private const val MSG_TOP_ACTIVITY_CHANGED: Int = 0x03
        private const val MSG_REGISTER_LOCK_SCREEN_RECEIVER: Int = 0x04
        private const val MSG_UNREGISTER_LOCK_SCREEN_RECEIVER: Int = 0x05
        private const val MSG_SHOW_START_TOAST: Int = 0x06 // 显示加速成功的通知
        private const val MSG_FETCH_ICONS: Int = 0x07
        private const val MSG_FOREGROUND_CHANGED: Int = 0x08

        /**
         * A foreground change waits this long before it is handled. A newer change arriving in the
         * meantime replaces the waiting one.
         */
        private const val FOREGROUND_DELAY_MILLIS = 600L
        /**
         * bindFeedbackService ignores calls made within this many milliseconds of the last bind it
         * accepted.
         */
        private const val BIND_FEEDBACK_SERVICE_GAP = 5000 //ms

        /**
         * Both keys are written with the same 1 or 0 value. Any exception, such as a denied
         * secure-settings write, is only logged, so callers carry on. If the first write throws,
         * the second one is not attempted.
         */
        fun setGameBoostingFlag(context: Context, boosting: Boolean) {
            try {
                Settings.Secure.putInt(
                    context.contentResolver,
                    "gb_boosting", if (boosting) 1 else 0
                )
                Settings.Secure.putInt(
                    context.contentResolver,
                    "quick_reply", if (boosting) 1 else 0
                )
            } catch (e: Exception) {
                GameLog.logErrorWithThrowable(TAG, "setGameBoostingFlag failed!", e)
            }
        }

        /**
         * The boot receiver's form, with no session behind it: the boosting flags follow entry, and
         * the toolbox's own toggle runs on a fresh delegate, so hiding clears the package recorded
         * for a boost that a reboot cut short.
         */
        fun toggleToolBox(context: Context, entry: Boolean) {
            setGameBoostingFlag(context, entry)
            ToolBoxDelegate().run {
                show(context)
                toggleToolBox(entry, "")
            }
        }
    }

    /**
     * Kept so that unregistering passes the same listener instance that was registered.
     */
    private var foregroundListener: ForegroundInfoListener? = null
    private var appChangedReceiver: BroadcastReceiver? = null
    lateinit var handler: Handler
        private set
    /**
     * Set only when the package in front is in the boosted-game list. A non-game coming to the
     * front does not clear it. startBoosterService reads it to stamp the last play time.
     */
    var foregroundPackageName: String? = null
        private set
    private var lastForegroundUid: Int = -1
    /**
     * Holds only the services whose isSupported() returned true, filled once during init. They are
     * started and stopped in the order they were added.
     */
    private val services = ArrayList<FeatureService>()
    /**
     * Lets repeated register or unregister messages pass as no-ops.
     */
    private var lockScreenRegistered = false
    /**
     * True from startBoosterService until stopBoosterService. Both methods check it first, so a
     * repeated start or stop does nothing.
     */
    var boosting = false
        private set
    /**
     * Links the two toasts: the end toast is shown only if the start toast actually appeared
     * during this session.
     */
    private var toastShown = false
    private var disposable: Disposable? = null
    /**
     * Set to true after a successful icon fetch and to false after a failure. While it is true,
     * sendFetchIconsIfNeeded schedules nothing.
     */
    private var iconsFetchPending = false
    /**
     * Time of the first change in a burst of coalesced foreground changes. It is the base for the
     * remaining delay.
     */
    private var foregroundTime = 0L
    /**
     * Starts at 0, so the first bind is never throttled.
     */
    private var lastFeedbackBindTime = 0L
    /**
     * Stays 0 until the feedback service answers. After that it keeps the last mode it read.
     */
    private var thermalMode: Int = 0
    /**
     * Created on first use in toggleToolBox and disposed in unregisterForegroundListener.
     */
    private var toolBox: ToolBoxDelegate? = null

    /**
     * The binding is held only for one exchange. When the mode is not 2, it is released right
     * after reading the mode. When the mode is 2, the boosted package names are loaded off the
     * main thread, passed to setWhitelist on the main thread, and only then is the binding
     * released.
     */
    private val feedbackConnection = object : ServiceConnection{
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            IFeedbackControl.Stub.asInterface(service)?.let {
                try {
                    // If reading the mode throws, thermalMode keeps its earlier value, and that
                    // value decides the unbind check below.
                    thermalMode = it.mode
                    if (thermalMode == 2){
                        // Inside the launch block, this refers to the CoroutineScope, so the
                        // connection is captured here to be unbound later.
                        val connection = this
                        CoroutineScope(GameApp.multiThreadDispatcherLazy).launch {
                            val boostedGames = DbHelper.getDatabase().boostedGameDao().getAllPkgs()
                            launch(Dispatchers.Main) {
                                GameLog.logDebug(TAG, "setOptimizeGameNames: $boostedGames")
                                // This runs after the surrounding try has returned, so it
                                // catches its own failure; the binding is released either way.
                                try {
                                    it.setWhitelist(boostedGames.toTypedArray())
                                } catch (e: Exception) {
                                    GameLog.logErrorWithThrowable(TAG, "setWhitelist failed!", e)
                                }
                                context.unbindService(connection)
                            }
                        }
                    }
                }catch (e: Exception){
                    GameLog.logErrorWithThrowable(TAG, "get optimizeVersion failed!", e)
                }
                GameLog.logDebug(TAG, "thermalMode: $thermalMode")
                // With mode 2, unbinding is left to the coroutine above, after the whitelist call.
                if(2 != thermalMode){
                    context.unbindService(this)
                }
            }
        }

        // Only logs. thermalMode keeps whatever value it last read.
        override fun onServiceDisconnected(name: ComponentName) {
            GameLog.logDebug(TAG, "onServiceDisconnected, ComponentName: $name")
        }
    }

    /** Declared before init, whose start() has the handler thread register it at once. */
    private val lockScreenReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            GameLog.logDebug(TAG, "lockScreenReceiver onReceive: " + intent.action)
            when (intent.action) {
                // After unlock the top task is checked again, so boosting resumes if a game is
                // still in front after a screen-off stopped it.
                Intent.ACTION_USER_PRESENT -> {
                    // 解锁
                    handler.sendEmptyMessage(MSG_TOP_ACTIVITY_CHANGED)
                }
                Intent.ACTION_CLOSE_SYSTEM_DIALOGS -> {
                    // HOME键
                    val reason = intent.getStringExtra("reason")
                    // Other close-dialog reasons, or a missing reason, leave the session running.
                    if (reason != null && reason == "homekey") {
                        handler.sendEmptyMessage(MSG_STOP_BOOSTER_SERVICE)
                    }
                }
                Intent.ACTION_SCREEN_OFF -> handler.sendEmptyMessage(MSG_STOP_BOOSTER_SERVICE)
            }
        }
    }

    /**
     * The order matters. Services must exist before anything can start them. The handler must
     * exist before start() posts to it. The feedback bind comes last.
     */
    init {
        registerServices()
        initHandler()
        start()
        bindFeedbackService(context)
    }

    /**
     * Returns 0 until the feedback service has connected and reported a mode.
     */
    fun getThermalMode(): Int {
        return thermalMode
    }

    /**
     * Four of these services receive this manager. They are all constructed before initHandler
     * runs. The order added here is the order in which they start and stop.
     */
    private fun registerServices() {
        addService(HandsFreeService(context, this))
        addService(AntiMsgController(context, this))
        addService(AntiMistakeTouchController(context))
        addService(DisplayOptimizationService(context))
        addService(PreferenceInitializer(context, this))
        addService(NetworkOptimizationService(context))
        addService(AudioOptimizationService(context, this))
    }

    /**
     * Throttle example: after a bind at 10,000 ms, a call at 13,000 returns because 13,000 <
     * 15,000, while a call at 15,000 binds. The target is a fixed component in another package,
     * and a successful connection is handled by feedbackConnection.
     */
    private fun bindFeedbackService(context: Context){
        val now = System.currentTimeMillis()
        if(now < lastFeedbackBindTime + BIND_FEEDBACK_SERVICE_GAP){
            return
        }
        lastFeedbackBindTime = now
        val intent = Intent()
        intent.setClassName("com.miui.powerkeeper","com.miui.powerkeeper.feedbackcontrol.FeedbackControlService")
        context.bindService(intent, feedbackConnection, Context.BIND_AUTO_CREATE)
    }

    /**
     * One dedicated thread handles every message in turn. That is why the session fields change
     * without locks, and why the database lookups in checkTopActivity and onForegroundChanged run
     * off the main thread.
     */
    private fun initHandler() {
        val handlerThread = HandlerThread("gbg_bg_handler_in_service")
        handlerThread.start()
        handler = object : Handler(handlerThread.looper) {
            override fun handleMessage(msg: Message) {
                GameLog.logInfo(TAG, "handleMessage:" + msg.what)
                when (msg.what) {
                    MSG_START_BOOSTER_SERVICE -> startBoosterService()
                    MSG_STOP_BOOSTER_SERVICE -> stopBoosterService()
                    MSG_TOP_ACTIVITY_CHANGED -> checkTopActivity()
                    MSG_REGISTER_LOCK_SCREEN_RECEIVER -> registerLockScreenReceiver()
                    MSG_UNREGISTER_LOCK_SCREEN_RECEIVER -> unregisterLockScreenReceiver()
                    MSG_SHOW_START_TOAST -> showStartToast()
                    MSG_FETCH_ICONS -> checkLocalAppsAndIcons()
                    MSG_FOREGROUND_CHANGED -> handleForegroundMessage(msg)
                }
            }
        }
    }

    /**
     * The foreground listener and package receiver are registered on the calling thread. The
     * lock-screen receiver is registered through the handler, so its flag is touched only on that
     * thread.
     */
    private fun start() {
        registerForegroundListener()
        registerAppChangedReceiver()
        handler.sendEmptyMessage(MSG_REGISTER_LOCK_SCREEN_RECEIVER)
    }

    /**
     * Mirrors start(): the lock-screen receiver is again removed through the handler queue, behind
     * any messages already waiting.
     */
    private fun stop() {
        unregisterForegroundListener()
        unregisterAppChangedReceiver()
        handler.sendEmptyMessage(MSG_UNREGISTER_LOCK_SCREEN_RECEIVER)
    }

    /**
     * An unsupported service is dropped here and is never restored, started or stopped.
     */
    private fun addService(service: FeatureService) {
        if (service.isSupported()) {
            services.add(service)
        }
    }

    /**
     * insertGame runs on a background dispatcher. Only when it reports a new insertion does the
     * package become the last selected game and the add-game notification appear.
     */
    private fun onAddApp(pkg: String, uid: Int) {
        GameLog.logDebug(TAG, "onAddApp: $pkg")
        CoroutineScope(GameApp.multiThreadDispatcherLazy).launch {
            val res = GameIdentifyManager.insertGame(pkg)
            if (res) {
                BoosterPrefs.setLastSelectedGame(pkg)
                NotificationHelper.showAddGameNotification(GameApp.getApplication(), 1)
            }
        }
    }

    /**
     * Runs on the thread that delivers the package broadcast. The package is removed from all
     * three lists whether or not it was in them.
     */
    private fun onRemoveApp(pkg: String) {
        GameLog.logDebug(TAG, "onRemoveApp: $pkg")
        GameManageHelper.removeFromBoostedGameList(pkg)
        GameManageHelper.removeFromBlackGameList(pkg)
        GameManageHelper.removeFromWhiteAppList(pkg)
    }

    /**
     * Only ever starts a session, never stops one. getRunningTasks(1) gives at most the top task.
     * Boosting starts when game mode and the main-service config are both on and the package is in
     * the boosted-game list. startBoosterService is called directly because this already runs on
     * the handler thread.
     */
    private fun checkTopActivity() {
        val activityManager =
            context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val list = activityManager.getRunningTasks(1)
        if (list != null && list.size > 0) {
            val topActivity = list[0].topActivity
            if (topActivity != null) {
                val pkgName = topActivity.packageName
                val isOpened: Boolean =
                    BoosterPrefs.isGameModeEnabled() && RemoteConfigManager.isMainServiceActive()
                val isGame = DbHelper.getDatabase().boostedGameDao().hasPkg(pkgName)
                if (isOpened && isGame) {
                    foregroundPackageName = pkgName
                    startBoosterService()
                }
            }
        }
    }

    private fun registerLockScreenReceiver() {
        if (lockScreenRegistered) {
            return
        }
        lockScreenRegistered = true
        GameLog.logDebug(TAG, "registerLockScreenReceiver")
        // The flag has already been set above, so a failed registration here is still counted as
        // registered.
        try {
            val filter = IntentFilter().apply {
                addAction(Intent.ACTION_SCREEN_OFF)
                addAction(Intent.ACTION_USER_PRESENT)
                addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
            }
            context.registerReceiver(lockScreenReceiver, filter)
        } catch (e: Exception) {
            GameLog.logErrorWithThrowable(TAG, "registerLockScreenReceiver failed", e)
        }
    }

    private fun unregisterLockScreenReceiver() {
        if (!lockScreenRegistered) {
            return
        }
        lockScreenRegistered = false
        GameLog.logDebug(TAG, "unregisterLockScreenReceiver")
        try {
            context.unregisterReceiver(lockScreenReceiver)
        } catch (e: Exception) {
            GameLog.logErrorWithThrowable(TAG, "unregisterLockScreenReceiver failed", e)
        }
    }

    /**
     * Each call creates a new receiver. The "package" scheme is needed because package broadcasts
     * carry a package: URI, and without the scheme the filter would not match them.
     */
    private fun registerAppChangedReceiver() {
        try {
            appChangedReceiver = PackageChangeReceiver()
            val packageFilter = IntentFilter().apply {
                addAction(Intent.ACTION_PACKAGE_ADDED)
                addAction(Intent.ACTION_PACKAGE_REMOVED)
                addDataScheme("package")
            }
            context.registerReceiver(appChangedReceiver, packageFilter)
        } catch (e: Exception) {
            GameLog.logErrorWithThrowable(TAG, "registerAppChangedReceiver failed", e)
        }
    }

    private fun unregisterAppChangedReceiver() {
        if (appChangedReceiver != null) {
            try {
                context.unregisterReceiver(appChangedReceiver)
            } catch (e: Exception) {
                GameLog.logErrorWithThrowable(TAG, "unRegisterAppChangedReceiver failed", e)
            }
        }
    }

    /**
     * The Pair is built by ForegroundInfoListener as (uid, package), so first and second are
     * swapped here to match the parameter order. Any other object type is ignored.
     */
    private fun handleForegroundMessage(msg: Message) {
        val info = msg.obj as? Pair<Int, String>
        info?.let { onForegroundChanged(it.second, it.first) }
    }

    /**
     * Returns early unless both the toolbox preference and its remote switch are on. Otherwise the
     * single delegate is created if needed, shown if hidden, and told whether a game (entry) is in
     * front and which package it is.
     */
    private fun toggleToolBox(context: Context, entry: Boolean, pkgName: String){
        if (!(BoosterPrefs.isPlayBoxEnabled() && RemoteConfigManager.isToolboxActive())) {
            GameLog.logDebug(TAG, "ToolBox disabled")
            return
        }
        if(null == toolBox){
            toolBox = ToolBoxDelegate()
        }
        toolBox?.apply {
            // 确保ToolBox显示
            if (!isShown()) {
                show(context)
            }
            toggleToolBox(entry, pkgName)
        }
    }

    /**
     * A failure is only logged. The field still holds the new listener, so the later unregister
     * call is still attempted.
     */
    private fun registerForegroundListener() {
        try {
            foregroundListener = ForegroundInfoListener()
            ProcessManager.registerForegroundInfoListener(foregroundListener)
        } catch (e: Exception) {
            Log.e(TAG, "registerForegroundInfoListener failed", e)
        }
    }

    /**
     * Runs on the handler thread once the debounce delay has passed. The start event is tracked
     * for every package. Game bookkeeping happens even when game mode is off. Start and stop are
     * queued as messages, so they run after this message finishes.
     */
    private fun onForegroundChanged(pkg: String, uid: Int) {
        GameLog.logDebug(TAG, "real process for foregroundPackageName: $pkg, uid:$uid")

        // 埋点事件，游戏启动
        trackGameStartEventIfNeeded(pkg)

        // 再判断是否是游戏
        val isGame = DbHelper.getDatabase().boostedGameDao().hasPkg(pkg)
        if (isGame) {
            foregroundPackageName = pkg
            lastForegroundUid = uid
            removeNewAddedStatus(pkg)
            BoosterPrefs.setLastPlayedGame(pkg)
            BoosterPrefs.setLastSelectedGame(pkg)
        }
        if (BoosterPrefs.isGameModeEnabled() && RemoteConfigManager.isMainServiceActive()) {
            if (isGame) {
                // 若为游戏,开启加速框
                handler.sendEmptyMessage(MSG_START_BOOSTER_SERVICE)
            } else {
                // 若为非游戏,关闭加速框
                handler.sendEmptyMessage(MSG_STOP_BOOSTER_SERVICE)
            }
            toggleToolBox(context, isGame, pkg)
        }
    }

    /**
     * The toolbox is disposed here too, so stop() and onDestroy also tear it down.
     */
    private fun unregisterForegroundListener() {
        try {
            if (foregroundListener != null) {
                ProcessManager.unregisterForegroundInfoListener(foregroundListener)
            }
        } catch (e: Exception) {
            Log.e(TAG, "unRegisterForegroundInfoListener failed", e)
        }
        toolBox?.dispose()
    }

    /**
     * Clears isNewAdded only when it is set, and writes through the content resolver on the
     * boosted-games URI rather than through the DAO.
     */
    private fun removeNewAddedStatus(foregroundPackageName: String) {
        CoroutineScope(GameApp.multiThreadDispatcherLazy).launch {
            val game = DbHelper.getDatabase().boostedGameDao().getByPkg(foregroundPackageName)
            game?.let {
                if (it.isNewAdded) {
                    it.isNewAdded = false
                    GameApp.getApplication().contentResolver.update(
                        GameManageHelper.getBoostedGamesUri(),
                        BoostedGame.toContentValues(it),
                        null,
                        null
                    )
                }
            }
        }
    }

    /**
     * The start toast is delayed 600 ms so that a stop arriving sooner can remove it before it
     * shows. Each service is restored and then started. When the mode is 2 the feedback service is
     * bound again so the whitelist is resent, still subject to the 5000 ms throttle.
     */
    private fun startBoosterService() {
        if (boosting) {
            return
        }
        GameLog.logDebug(TAG, "startBoosterService")
        handler.sendEmptyMessageDelayed(MSG_SHOW_START_TOAST, 600)
        boosting = true
        setGameBoostingFlag(GameApp.getApplication(), boosting)

        for (service in services) {
            service.restore()
            service.start()
        }
        foregroundPackageName?.let {
            updateLastPlayTime(it)
        }
        if (thermalMode == 2){
            bindFeedbackService(context)
        }
    }

    /**
     * The pending start toast is removed first. Example: a stop 300 ms after a start removes the
     * toast message, toastShown stays false, and no end toast appears.
     */
    private fun stopBoosterService() {
        if (!boosting) {
            return
        }
        handler.removeMessages(MSG_SHOW_START_TOAST)
        showEndToast()
        GameLog.logDebug(TAG, "stopBoosterService")
        boosting = false
        setGameBoostingFlag(GameApp.getApplication(), boosting)

        for (service in services) {
            service.stop()
        }
    }

    /**
     * Runs on a background dispatcher and sets lastPlayAt to the current time through the DAO.
     * Unknown packages are skipped.
     */
    private fun updateLastPlayTime(foregroundPackageName: String) {
        CoroutineScope(GameApp.multiThreadDispatcherLazy).launch {
            val game = DbHelper.getDatabase().boostedGameDao().getByPkg(foregroundPackageName)
            if (game != null) {
                game.lastPlayAt = System.currentTimeMillis()
                DbHelper.getDatabase().boostedGameDao().update(game)
            }
        }
    }

    /**
     * toastShown stays true until showEndToast, so a second start toast cannot appear during the
     * same session.
     */
    private fun showStartToast() {
        if (toastShown) {
            return
        }
        toastShown = true
        Toast.makeText(GameApp.getApplication(), R.string.gbg_toast_start_boost_mode, Toast.LENGTH_SHORT).show()
    }

    private fun showEndToast() {
        if (!toastShown) {
            return
        }
        toastShown = false
        Toast.makeText(GameApp.getApplication(), R.string.gbg_toast_end_boost_mode, Toast.LENGTH_SHORT).show()
    }

    /**
     * Called on a binder thread, so it only posts work. Example: change A at t=0 is queued with a
     * 600 ms delay. Change B at t=250 removes A and is queued with max(0, 600 − 250) = 350, so
     * only B is handled, at t=600.
     */
    private inner class ForegroundInfoListener : IForegroundInfoListener.Stub() {
        override fun onForegroundInfoChanged(foregroundInfo: ForegroundInfo?) {
            if (foregroundInfo == null) {
                return
            }
            val pkg = foregroundInfo.mForegroundPackageName ?: return
            val uid = foregroundInfo.mForegroundUid
            GameLog.logDebug(TAG, "foregroundPackageName: $pkg")
            val delay: Long
            if (handler.hasMessages(MSG_FOREGROUND_CHANGED)) {
                handler.removeMessages(MSG_FOREGROUND_CHANGED)
                // Coalesce rapid foreground changes: only the latest one is handled,
                // still counted from the time of the first pending change
                delay = max(0L, FOREGROUND_DELAY_MILLIS - (System.currentTimeMillis() - foregroundTime))
            } else {
                foregroundTime = System.currentTimeMillis()
                delay = FOREGROUND_DELAY_MILLIS
            }
            val message = Message.obtain(handler, MSG_FOREGROUND_CHANGED, Pair(uid, pkg))
            handler.sendMessageDelayed(message, delay)
        }
    }

    /**
     * The stop message is queued before stop() queues the unregister, so the session ends before
     * the lock-screen receiver is removed.
     */
    fun onDestroy() {
        GameLog.logDebug(TAG, "onDestroy")
        handler.sendEmptyMessage(MSG_STOP_BOOSTER_SERVICE)
        stop()
        // Cancels any icon fetch still running, so its result can no longer set iconsFetchPending.
        disposable?.dispose()
        // Queued last, so the stop, the unregister and what they post run first. Delayed messages,
        // such as a foreground change still waiting, are dropped, and the thread ends.
        handler.post { handler.looper.quitSafely() }
    }

    /**
     * Checks gameDao rather than boostedGameDao, so the start is reported for any package in that
     * table, whether or not it is boosted.
     */
    private fun trackGameStartEventIfNeeded(pkgName: String) {
        CoroutineScope(GameApp.multiThreadDispatcherLazy).launch {
            val hasGame = DbHelper.getDatabase().gameDao().hasPkg(pkgName)
            if (hasGame) {
                GameListEvents.reportGameStart(pkgName)
            }
        }
    }

    /**
     * Skips scheduling after a successful fetch. sendFetchIconsByForce clears that state first, so
     * a forced call schedules even then.
     */
    fun sendFetchIconsIfNeeded() {
        GameLog.logInfo(TAG, "sendFetchIconsMessageIfNeeded")
        if (iconsFetchPending) {
            return
        }
        scheduleFetchIcons()
    }

    fun sendFetchIconsByForce() {
        GameLog.logInfo(TAG, "sendFetchIconsMessageByForce")
        iconsFetchPending = false
        scheduleFetchIcons()
    }

    /**
     * The 5000 ms delay means several requests arriving within that window collapse into one
     * fetch.
     */
    private fun scheduleFetchIcons() {
        // Only schedule a fetch if none is already waiting
        if (!handler.hasMessages(MSG_FETCH_ICONS)) {
            handler.sendEmptyMessageDelayed(MSG_FETCH_ICONS, 5000)
        }
    }

    /**
     * Any earlier subscription is disposed first, so only the latest fetch can update the flag.
     * The work runs on the app thread pool and the result is handled on the main thread. A failure
     * resets the flag, so the next IfNeeded call tries again.
     */
    private fun checkLocalAppsAndIcons() {
        disposable?.dispose()
        disposable = GameIdentifyManager
            .fetchGamesMissingBigIcon()
            .subscribeOn(Schedulers.from(GameApp.getThreadPool()))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                Consumer {
                    GameLog.logMessage("Success")
                    iconsFetchPending = true
                },
                Consumer { throwable: Throwable ->
                    GameLog.logErrorMessage("Fail to check local apps or get big icons: " + throwable.message)
                    iconsFetchPending = false
                }
            )
    }



    /**
     * Package names come from the URI's scheme-specific part. An add that is only replacing an
     * existing package is skipped, and a missing UID defaults to 0.
     */
    private inner class PackageChangeReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (context == null || intent == null) {
                return
            }
            when (intent.action) {
                Intent.ACTION_PACKAGE_ADDED -> {
                    val uri = intent.data
                    val replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)
                    if (uri == null || replacing) {
                        return
                    }
                    val uid = intent.getIntExtra(Intent.EXTRA_UID, 0)
                    uri.schemeSpecificPart?.let { onAddApp(it, uid) }
                }
                Intent.ACTION_PACKAGE_REMOVED -> {
                    val uri = intent.data
                    uri?.schemeSpecificPart?.let { onRemoveApp(it) }
                }
            }
        }

    }
}
