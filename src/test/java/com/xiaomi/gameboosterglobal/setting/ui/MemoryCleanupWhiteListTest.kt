package com.xiaomi.gameboosterglobal.setting.ui

import android.content.pm.ApplicationInfo
import android.support.v7.widget.RecyclerView
import com.xiaomi.gameboosterglobal.R
import com.xiaomi.gameboosterglobal.common.manager.WhiteListManager
import com.xiaomi.gameboosterglobal.setting.adapter.WhiteListEntry
import com.xiaomi.gameboosterglobal.setting.idleUntil
import com.xiaomi.gameboosterglobal.setting.installApp
import com.xiaomi.gameboosterglobal.setting.offMain
import com.xiaomi.gameboosterglobal.setting.rowWithText
import com.xiaomi.gameboosterglobal.setting.viewmodel.MemoryCleanupWhiteListSettingsViewModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MemoryCleanupWhiteListTest {

    @Test
    fun aSwitchAddsOrRemovesTheApp() {
        installApp("com.example.chat", "Chat")
        val activity = Robolectric.buildActivity(MemoryCleanupWhiteListSettingsActivity::class.java).setup().get()
        val list = activity.window.decorView.findViewById<RecyclerView>(R.id.recyclerView)
        fun chatRow() = list.rowWithText(R.id.title, "Chat")
        idleUntil { chatRow() != null }

        chatRow()!!.performClick()
        idleUntil { "com.example.chat" in whiteList() }
        chatRow()!!.findViewById<android.view.View>(R.id.slideBtn).performClick()
        idleUntil { "com.example.chat" !in whiteList() }
    }

    @Test
    fun whitelistedAppsComeFirstAndSystemAppsAreLeftOut() {
        installApp("com.example.chat", "Chat")
        installApp("com.example.maps", "Maps")
        installApp("com.example.dialer", "Dialer", flags = ApplicationInfo.FLAG_SYSTEM)
        installApp("com.miui.notes", "Notes")
        WhiteListManager.updateWhiteList("com.example.maps", true)
        idleUntil { "com.example.maps" in whiteList() }

        val viewModel = MemoryCleanupWhiteListSettingsViewModel()
        viewModel.loadData(RuntimeEnvironment.getApplication())
        idleUntil { viewModel.appList.value != null }
        val entries = viewModel.appList.value!!.map { it.describe() }
        val app = RuntimeEnvironment.getApplication()
        assertEquals(listOf(
                "# " + app.getString(R.string.gbg_ignore_memory_cleanup_apps), "com.example.maps on",
                "# " + app.getString(R.string.gbg_memory_cleanup_apps), "com.example.chat off"),
                entries.filter { it.startsWith("#") || it.startsWith("com.example") })
    }

    private fun whiteList() = offMain { WhiteListManager.getWhiteList() }

    private fun WhiteListEntry.describe() = if (isHeader) "# $header" else "${t.pkg} ${if (checked) "on" else "off"}"
}
