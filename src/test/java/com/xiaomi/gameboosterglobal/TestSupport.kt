/*
 * Shared Robolectric test helpers: waiting loops for the main thread and worker threads, package
 * and setting fixtures, provider queries, and a boost setup that binds the power-keeper and
 * telecom services before it constructs GameBoosterServiceManager. Database work goes through
 * onWorker, foreground changes go through ProcessManager.LISTENERS, and the local
 * AcceleratorServer is started once per JVM.
 */
package com.xiaomi.gameboosterglobal

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.ContentResolver
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.database.Cursor
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.WindowManager
import android.widget.GridView
import android.widget.TextView
import com.miui.feedbackcontrol.IFeedbackControl
import com.xiaomi.gameboosterglobal.common.app.GameApp
import com.xiaomi.gameboosterglobal.common.storage.prefs.BoosterPrefs
import com.xiaomi.gameboosterglobal.common.storage.room.BoostedGame
import com.xiaomi.gameboosterglobal.common.storage.room.DbHelper
import com.xiaomi.gameboosterglobal.common.storage.room.GBGDatabase
import com.xiaomi.gameboosterglobal.gamesmanage.GameManageHelper
import com.xiaomi.gameboosterglobal.server.AcceleratorServer
import com.xiaomi.gameboosterglobal.service.GameBoosterServiceManager
import com.xiaomi.gameboosterglobal.toolbox.ToolItem
import com.xiaomi.gameboosterglobal.toolbox.control.ToolBoxControllerView
import com.xiaomi.gameboosterglobal.toolbox.dnd.GameBoosterTelecomManager
import com.xiaomi.gameboosterglobal.util.MiuiSystemInfo
import java.time.Duration
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors
import miui.process.ForegroundInfo
import miui.process.ProcessManager
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSystemProperties
import org.robolectric.shadows.ShadowView
import org.robolectric.shadows.ShadowWindowManagerImpl

// The helpers that the tests share.

/**
 * Runs the main looper, its clock going on, and lets the app's background threads work, until
 * [condition] holds; fails after 20 s.
 */
fun idleUntil(condition: () -> Boolean) {
    // The deadline uses wall time while idleFor advances the looper's own clock; each pass sleeps
    // 10 ms for background threads and then runs main-thread work due within 10 ms, so a 500 ms
    // postDelayed runs after about 50 passes. A condition that already holds returns without
    // idling.
    val end = System.currentTimeMillis() + 20_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "condition not met in 20 s" }
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
    }
}

/**
 * Runs [block] on a worker thread, as the app does with its database (Room refuses the main
 * thread), and rethrows its failure.
 */
fun <T> onWorker(block: () -> T): T {
    // Each call creates its own single-thread executor, and the shutdown in finally lets its
    // thread end even when block fails.
    val executor = Executors.newSingleThreadExecutor()
    try {
        return executor.submit(block).get()
    } catch (e: ExecutionException) {
        // Unwrapping the ExecutionException lets the test see the block's own exception, such as
        // an assertion failure, instead of the wrapper.
        throw e.cause!!
    } finally {
        executor.shutdown()
    }
}

/**
 * Installs an app on the test device, with a launcher activity unless [launchable] is false.
 */
fun installApp(pkg: String, label: CharSequence, launchable: Boolean = true, flags: Int = 0) {
    val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
    // nonLocalizedLabel is what loadLabel returns for the app, and flags lets a test mark the app,
    // e.g. with ApplicationInfo.FLAG_SYSTEM.
    pm.installPackage(PackageInfo().apply {
        packageName = pkg
        applicationInfo = ApplicationInfo().apply {
            packageName = pkg
            nonLocalizedLabel = label
            this.flags = flags
        }
    })
    if (launchable) {
        val main = ComponentName(pkg, "$pkg.Main")
        // An activity named $pkg.Main with a MAIN/LAUNCHER filter makes getLaunchIntentForPackage
        // and launcher queries find the app; the IfNotPresent call keeps a second install from
        // adding the activity twice.
        pm.addActivityIfNotPresent(main)
        pm.addIntentFilterForActivity(main, IntentFilter(Intent.ACTION_MAIN).apply {
            addCategory(Intent.CATEGORY_LAUNCHER)
        })
    }
}

/** The device reports a MIUI version; a test that calls this clears the cached one when it ends. */
fun reportMiui() {
    ShadowSystemProperties.override("ro.miui.ui.version.name", "V12")
    // Clearing the cached version makes the next read pick up the overridden property instead of a
    // value read earlier.
    MiuiSystemInfo.setUiVersion(null)
}

/** A secure setting as an int, -1 when unset. */
fun secure(name: String) = Settings.Secure.getInt(RuntimeEnvironment.getApplication().contentResolver, name, -1)

/** The views the app has added to windows: its overlays. */
fun windowViews(app: Application) =
    Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(WindowManager::class.java)).views

/**
 * One server for the whole JVM, started on a free port the first time a test needs it and shared
 * by every later test.
 */
private val serverPort by lazy { AcceleratorServer.start(0) }

/** Points the app at the replacement server in stubs/server until "gbg.base.url" is cleared. */
fun useReplacementServer() {
    System.setProperty("gbg.base.url", "http://127.0.0.1:$serverPort")
}

/** The view [id] in this screen's window. */
fun Activity.view(id: Int): View = window.decorView.findViewById(id)

/**
 * The shown row of this list whose view [textId] reads [text], or null.
 */
fun RecyclerView.rowWithText(textId: Int, text: String): View? = (0 until childCount).map { getChildAt(it) }
        .firstOrNull { it.findViewById<TextView>(textId)?.text == text }

/**
 * Starts storage as the app does, GameApp first, and empties the lists: the database is one for the
 * whole test JVM, opened by the test that used it first.
 */
fun emptyStorage(): GBGDatabase {
    GameApp.init(RuntimeEnvironment.getApplication())
    val db = DbHelper.getDatabase()
    // All three lists are emptied, whatever earlier tests left in the shared database.
    onWorker {
        db.boostedGameDao().deleteAll()
        db.blackListDAO().deleteAll()
        db.whiteListDAO().deleteAll()
    }
    return db
}

/**
 * The table name becomes the last path segment of the app provider's content URI.
 */
fun providerUri(table: String): Uri = Uri.parse("content://com.xiaomi.gameboosterglobal.provider/$table")

/**
 * Stores a boosted game through the app's provider.
 */
fun insertBoostedGame(pkg: String) {
    // Going through the provider with GameManageHelper's URI runs the app's own insert path
    // instead of the DAO, with BoostedGame's defaults for every field except pkg.
    onWorker {
        RuntimeEnvironment.getApplication().contentResolver
                .insert(GameManageHelper.getBoostedGamesUri(), BoostedGame.toContentValues(BoostedGame(pkg)))
    }
}

/**
 * The package names in a table of the app's provider, e.g. "boostedGames", or those of [selected].
 */
fun providerPkgs(table: String, vararg selected: String): List<String> =
        query(table, if (selected.isEmpty()) null else arrayOf(*selected)) { it.getString(it.getColumnIndex("pkg")) }

/** Rows of a table of the app's provider, read with [read]; [selectionArgs] are package names. */
fun <T> query(table: String, selectionArgs: Array<String>? = null, read: (Cursor) -> T): List<T> = onWorker {
    // The cursor is required and is closed by use; rows are read on the worker and returned as a
    // list, so no cursor leaves the worker.
    val rows = ArrayList<T>()
    RuntimeEnvironment.getApplication().contentResolver.query(providerUri(table), null, null, selectionArgs, null)!!.use {
        while (it.moveToNext()) rows.add(read(it))
    }
    rows
}

/** The boosted game of the boost tests. */
const val GAME = "com.example.game"

/** Test double of the system power-keeper's feedback control service, in the given thermal mode. */
open class PowerKeeper(private val mode: Int) : IFeedbackControl.Stub() {
    /**
     * Both stay null until the app calls the setter, so a test can tell a missing call from false
     * or an empty list.
     */
    var whitelist: List<String>? = null
    var enabled: Boolean? = null
    override fun getMode() = mode
    /**
     * Every keeper reports itself supported, whatever mode it was given.
     */
    override fun isSupported() = true
    override fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }
    override fun setWhitelist(pkgs: Array<String>) {
        whitelist = pkgs.toList()
    }
}

/**
 * Lets the services a boost binds connect as on a device: the power-keeper and the app's own
 * telecom mode, which it returns. Earlier tests' managers stop hearing foreground changes.
 */
fun bindDeviceServices(app: Application, powerKeeper: PowerKeeper = PowerKeeper(0)): GameBoosterTelecomManager {
    ProcessManager.LISTENERS.clear()
    val keeper = Intent().setClassName("com.miui.powerkeeper", "com.miui.powerkeeper.feedbackcontrol.FeedbackControlService")
    // A bindService call with an intent equal to keeper connects to the given binder under
    // keeper's component.
    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(keeper, keeper.component, powerKeeper)
    val intent = Intent(app, GameBoosterTelecomManager::class.java)
    // The service is created but never started; its onBind binder is what the app receives, so
    // binder calls reach this returned instance.
    val telecom = Robolectric.buildService(GameBoosterTelecomManager::class.java).create().get()
    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.component, telecom.onBind(intent))
    return telecom
}

/**
 * A boosted game, and what the phone had before it: auto brightness, sync on, MIUI; do-not-disturb
 * is switched on. Returns the manager, started as GameBoosterService starts it. The overlays' view
 * animations run as on a device (Robolectric's stand-in for them fails on a window's root view)
 * until the test ends.
 */
fun managerWithBoostedGame(app: Application): GameBoosterServiceManager {
    ShadowView.setUseRealViewAnimations(true)
    onWorker { emptyStorage().boostedGameDao().insert(BoostedGame(GAME, followHand = 7)) }
    // Mode 1 is SCREEN_BRIGHTNESS_MODE_AUTOMATIC.
    Settings.System.putInt(app.contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, 1)
    ContentResolver.setMasterSyncAutomatically(true)
    BoosterPrefs.setAntiMassageEnabled(true)
    reportMiui()
    bindDeviceServices(app)
    // The manager is built last, after storage, settings, MIUI and the bindings are in place, so
    // whatever it reads or binds on construction already finds them.
    return GameBoosterServiceManager(app)
}

/**
 * Ends the manager as its service's onDestroy does, and lets its thread run what that queued before
 * the thread quits.
 */
fun GameBoosterServiceManager.destroy() {
    onDestroy()
    // idleUntil polls MessageQueue.isIdle on the manager's looper, which turns true once no
    // message is due, within the 20 s limit.
    idleUntil { handler.looper.queue.isIdle }
}

/** The foreground change comes the way the device reports it: to each registered listener. */
fun GameBoosterServiceManager.foreground(pkg: String) {
    val info = ForegroundInfo().apply { mForegroundPackageName = pkg; mForegroundUid = 10050 }
    // Every listener receives the same ForegroundInfo in list order, on the test thread.
    ProcessManager.LISTENERS.forEach { it.onForegroundInfoChanged(info) }
    // idleFor then advances the manager's looper by 600 ms, which also runs reactions that are
    // delayed by up to that long.
    shadowOf(handler.looper).idleFor(Duration.ofMillis(600))
}

/** The toolbox's grid of tools, as a swipe from the edge opens it during a boost. */
fun toolBox(app: Application) = ToolBoxControllerView(app).apply { inflateLayout(R.layout.gamebox_gridview) }

/** A tap on the tool whose id is [id]. */
fun ToolBoxControllerView.tap(id: Int) {
    val grid = findViewById<GridView>(R.id.featureBox)
    // first throws NoSuchElementException when no tool has the id, so a missing tool fails the
    // test here.
    val position = (0 until grid.count).first { (grid.getItemAtPosition(it) as ToolItem).id == id }
    // The row view comes fresh from the adapter because a grid that has not been laid out has no
    // children; the item id passed equals the position.
    grid.performItemClick(grid.adapter.getView(position, null, grid), position, position.toLong())
}
