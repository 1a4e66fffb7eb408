/*
 * Robolectric tests of the memory-cleanup whitelist screen and its view model. Tapping an app's
 * row stores its package through WhiteListManager, and one-key clean from the toolbox then ends
 * only the background process outside the spared set. The view model puts whitelisted apps under
 * the first header and leaves system apps out. Whitelist reads go through onWorker, and state
 * changes are polled with idleUntil rather than asserted once.
 */
package com.xiaomi.gameboosterglobal.setting.ui

import android.app.ActivityManager
import android.content.pm.ApplicationInfo
import android.support.v7.widget.RecyclerView
import android.view.View
import com.xiaomi.gameboosterglobal.GAME
import com.xiaomi.gameboosterglobal.R
import com.xiaomi.gameboosterglobal.common.manager.WhiteListManager
import com.xiaomi.gameboosterglobal.common.storage.prefs.BoosterPrefs
import com.xiaomi.gameboosterglobal.emptyStorage
import com.xiaomi.gameboosterglobal.idleUntil
import com.xiaomi.gameboosterglobal.installApp
import com.xiaomi.gameboosterglobal.onWorker
import com.xiaomi.gameboosterglobal.rowWithText
import com.xiaomi.gameboosterglobal.setting.adapter.WhiteListEntry
import com.xiaomi.gameboosterglobal.setting.viewmodel.MemoryCleanupWhiteListSettingsViewModel
import com.xiaomi.gameboosterglobal.tap
import com.xiaomi.gameboosterglobal.toolBox
import com.xiaomi.gameboosterglobal.view
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MemoryCleanupWhiteListTest {

    private val app = RuntimeEnvironment.getApplication()

    /** The whitelist lives in the database, which outlives a test. */
    @Before
    fun setUp() {
        emptyStorage()
    }

    /**
     * Builds a process record named after pkg, with pid 0 and pkg as its only package, to hand to
     * the ActivityManager shadow.
     */
    private fun process(pkg: String) = ActivityManager.RunningAppProcessInfo(pkg, 0, arrayOf(pkg))

    /**
     * One-key clean in the toolbox ends the background apps but the app itself, the boosted game
     * and the whitelisted ones.
     */
    @Test
    fun aSwitchAddsOrRemovesTheAppAndOneKeyCleanSparesIt() {
        installApp("com.example.chat", "Chat")
        val activity = Robolectric.buildActivity(MemoryCleanupWhiteListSettingsActivity::class.java).setup().get()
        val list = activity.view(R.id.recyclerView) as RecyclerView
        // A local function, so each call searches the list's current rows instead of keeping one
        // view.
        fun chatRow() = list.rowWithText(R.id.title, "Chat")
        // The Chat row is not assumed present right after setup; the test polls until it is.
        idleUntil { chatRow() != null }

        // A click on the whole row adds Chat to the whitelist; the switch inside it is clicked at
        // the end to take it out again.
        chatRow()!!.performClick()
        idleUntil { "com.example.chat" in whiteList() }
        // Marks GAME as the boosted package, one of the packages the clean must spare, along with
        // Chat and the app's own package.
        BoosterPrefs.setCurrentBoosterPkg(GAME)
        val activityManager = shadowOf(app.getSystemService(ActivityManager::class.java))
        // the shadow keeps the last package ended, so the spared ones come last
        activityManager.setProcesses(listOf(process("com.example.other"), process(GAME),
                process("com.example.chat"), process(app.packageName)))
        // Index 2 of the toolbox grid is one-key clean, and its first toast is the do_clean text.
        toolBox(app).tap(2)
        assertEquals(app.getString(R.string.do_clean), ShadowToast.getTextOfLatestToast())
        // The freed memory is told 1.5 s after the clean began
        idleUntil { ShadowToast.shownToastCount() == 2 }
        // Had GAME, Chat or the app's own package been ended, the order set above would make one
        // of them the package reported here.
        assertEquals("com.example.other", activityManager.backgroundPackage)

        // R.id.slideBtn is the switch inside the row, and clicking it removes Chat from the
        // whitelist.
        chatRow()!!.findViewById<View>(R.id.slideBtn).performClick()
        idleUntil { "com.example.chat" !in whiteList() }
    }

    @Test
    fun whitelistedAppsComeFirstAndSystemAppsAreLeftOut() {
        installApp("com.example.chat", "Chat")
        installApp("com.example.maps", "Maps")
        installApp("com.example.dialer", "Dialer", flags = ApplicationInfo.FLAG_SYSTEM)
        installApp("com.miui.notes", "Notes")
        // Maps is whitelisted through WhiteListManager directly rather than the screen, and the
        // write is polled until it can be read.
        WhiteListManager.updateWhiteList("com.example.maps", true)
        idleUntil { "com.example.maps" in whiteList() }

        val viewModel = MemoryCleanupWhiteListSettingsViewModel()
        viewModel.loadData(app)
        idleUntil { viewModel.appList.value != null }
        // The filter keeps headers and com.example packages, so com.miui.notes is dropped from the
        // comparison. com.example.dialer, installed with FLAG_SYSTEM, would still show up here if
        // the view model had listed it.
        val entries = viewModel.appList.value!!.map { it.describe() }
        assertEquals(listOf(
                "# " + app.getString(R.string.gbg_ignore_memory_cleanup_apps), "com.example.maps on",
                "# " + app.getString(R.string.gbg_memory_cleanup_apps), "com.example.chat off"),
                entries.filter { it.startsWith("#") || it.startsWith("com.example") })
    }

    private fun whiteList() = onWorker { WhiteListManager.getWhiteList() }

    /**
     * Headers become "# " plus their text and apps become the package plus on or off from checked.
     * For example, the whitelisted Maps row gives "com.example.maps on".
     */
    private fun WhiteListEntry.describe() = if (isHeader) "# $header" else "${t.pkg} ${if (checked) "on" else "off"}"
}
