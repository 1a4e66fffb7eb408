package com.xiaomi.gameboosterglobal.setting

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.database.Cursor
import android.net.Uri
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.xiaomi.gameboosterglobal.common.storage.room.BoostedGame
import com.xiaomi.gameboosterglobal.gamesmanage.GameManageHelper
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import kotlin.concurrent.thread

/**
 * Runs the main looper, and lets the app's background dispatchers work, until [condition] holds.
 */
fun idleUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "condition not met in 10 s" }
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
    }
}

/**
 * The shown row of this list whose view [textId] reads [text], or null.
 */
fun RecyclerView.rowWithText(textId: Int, text: String): View? = (0 until childCount).map { getChildAt(it) }
        .firstOrNull { it.findViewById<TextView>(textId)?.text == text }

/**
 * Installs an app on the test device, with a launcher activity unless [launchable] is false.
 */
fun installApp(pkg: String, label: String, launchable: Boolean = true, flags: Int = 0) {
    val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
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
        pm.addActivityIfNotPresent(main)
        pm.addIntentFilterForActivity(main, IntentFilter(Intent.ACTION_MAIN).apply {
            addCategory(Intent.CATEGORY_LAUNCHER)
        })
    }
}

/**
 * Runs [block] on a worker thread, as the app does with its database (Room refuses the main thread).
 */
fun <T> offMain(block: () -> T): T {
    var result: Result<T>? = null
    thread { result = runCatching(block) }.join()
    return result!!.getOrThrow()
}

/**
 * Stores a boosted game through the app's provider.
 */
fun insertBoostedGame(pkg: String) {
    offMain {
        RuntimeEnvironment.getApplication().contentResolver
                .insert(GameManageHelper.getBoostedGamesUri(), BoostedGame.toContentValues(BoostedGame(pkg)))
    }
}

/**
 * The package names in a table of the app's provider, e.g. "boostedGames".
 */
fun providerPkgs(table: String): List<String> = query(table) { it.getString(it.getColumnIndex("pkg")) }

fun <T> query(table: String, selectionArgs: Array<String>? = null, read: (Cursor) -> T): List<T> = offMain {
    val uri = Uri.parse("content://com.xiaomi.gameboosterglobal.provider/$table")
    val rows = ArrayList<T>()
    RuntimeEnvironment.getApplication().contentResolver.query(uri, null, null, selectionArgs, null)?.use {
        while (it.moveToNext()) rows.add(read(it))
    }
    rows
}
