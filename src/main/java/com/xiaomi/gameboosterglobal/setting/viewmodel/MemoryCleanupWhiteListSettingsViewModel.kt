/*
 * Loads the device's non-system apps on a background coroutine and publishes them through appList
 * as a sectioned list for the memory-cleanup whitelist screen. Each app goes into one of two
 * groups depending on whether its package name is in WhiteListManager's list, and each non-empty
 * group is led by a title-only entry. loadData cancels any earlier job before it starts a new one,
 * and onCleared cancels the last one. The context is held only through a WeakReference, so once it
 * has been collected the result is an empty list.
 */
package com.xiaomi.gameboosterglobal.setting.viewmodel

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.content.Context
import com.xiaomi.gameboosterglobal.R
import com.xiaomi.gameboosterglobal.common.app.GameApp
import com.xiaomi.gameboosterglobal.common.manager.WhiteListManager
import com.xiaomi.gameboosterglobal.common.model.AppInfo
import com.xiaomi.gameboosterglobal.setting.adapter.WhiteListEntry
import com.xiaomi.gameboosterglobal.util.AppUtils
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class MemoryCleanupWhiteListSettingsViewModel : ViewModel() {

    /**
     * Written from a worker thread with postValue, so observers get the value later on the main
     * thread.
     */
    val appList = MutableLiveData<List<WhiteListEntry>>()

    private var loadJob: Job? = null

    fun loadData(context: Context) {
        // Cancels the earlier job before a new one is made, so that loadJob refers only to the
        // newest load.
        loadJob?.cancel()
        val contextWeakRef = WeakReference(context)
        loadJob = CoroutineScope(GameApp.multiThreadDispatcherLazy).launch {
            // postValue is used because this block runs on a dispatcher thread, where setValue is
            // not allowed.
            appList.postValue(collectApps(contextWeakRef))
        }
    }

    private fun collectApps(context: WeakReference<Context>): List<WhiteListEntry> {
        val whitelist = mutableListOf<WhiteListEntry>()
        val nonWhitelist = mutableListOf<WhiteListEntry>()

        context.get()?.let {
            // A snapshot of the whitelist, so later changes to it do not affect this pass.
            val whitelistNames = WhiteListManager.getWhiteList().toList()
            AppUtils.getInstalledApps(it)
                .filterNot(AppUtils::isSystemApp)
                .forEach { appInfo ->
                    val pkg = appInfo.packageName
                    val label = appInfo.loadLabel(it.packageManager).toString()
                    if (pkg in whitelistNames) {
                        val entry = WhiteListEntry(AppInfo(label, pkg), true)
                        whitelist.add(entry)
                    } else {
                        nonWhitelist.add(WhiteListEntry(AppInfo(label, pkg)))
                    }
                }

            val dataList = mutableListOf<WhiteListEntry>()
            // The header goes in at index 0 of its own group. For example, 2 whitelisted apps and
            // 3 others give [title, w1, w2, title, n1, n2, n3], 7 entries. An empty group gets no
            // header.
            if (whitelist.isNotEmpty()) {
                val titleString = it.resources.getString(R.string.gbg_ignore_memory_cleanup_apps)
                whitelist.add(0, WhiteListEntry(titleString))
                dataList += whitelist
            }
            if (nonWhitelist.isNotEmpty()) {
                val titleString = it.resources.getString(R.string.gbg_memory_cleanup_apps)
                nonWhitelist.add(0, WhiteListEntry(titleString))
                dataList += nonWhitelist
            }
            return dataList
        }
        return emptyList()
    }

    override fun onCleared() {
        super.onCleared()

        loadJob?.cancel()
    }
}
