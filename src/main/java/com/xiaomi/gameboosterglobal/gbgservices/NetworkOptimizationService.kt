/*
 * Puts the device into a game network mode while a game runs and undoes it afterwards. restore()
 * loads the saved preference into the enabled flag, then start() and stop() are called as a pair
 * around the game. When enabled they change the Wi-Fi latency level and the power mode. Master
 * sync is turned off on start and restored on stop whether or not the flag is set. RestorePrefs
 * holds the sync backup between the two calls, so it outlives this instance.
 */
package com.xiaomi.gameboosterglobal.gbgservices

import android.content.ContentResolver
import android.content.Context
import android.net.wifi.MiuiWifiManager
import com.xiaomi.gameboosterglobal.common.storage.prefs.BoosterPrefs
import com.xiaomi.gameboosterglobal.common.storage.prefs.RestorePrefs
import com.xiaomi.gameboosterglobal.util.FeatureSwitch
import com.xiaomi.gameboosterglobal.util.GameLog
import com.xiaomi.gameboosterglobal.util.PowerHelper
import com.xiaomi.gameboosterglobal.util.ReflectUtils

class NetworkOptimizationService(private val context: Context) : FeatureService() {
    private var enabled = false
    override fun restore() {
        // Run this before start(); otherwise enabled stays false and start() changes only the sync
        // state.
        setEnabled(BoosterPrefs.isNetworkOptimizationEnabled())
    }

    override fun isSupported(): Boolean {
        return true
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    override fun start() {
        if (enabled) {
            GameLog.logDebug(TAG, "start NetworkOptimizationService")
            setWifiLatency(true)
            setPowerMode(true)
        }
        // This sits outside the enabled check, so sync is turned off for every game.
        applySyncState(true)
    }

    override fun stop() {
        if (enabled) {
            GameLog.logDebug(TAG, "stop NetworkOptimizationService")
            setWifiLatency(false)
            setPowerMode(false)
        }
        applySyncState(false)
    }

    companion object {
        private val TAG: String = NetworkOptimizationService::class.java.simpleName

        /**
         * Undoes every change without an instance and without checking enabled. The sync backup is
         * restored only if one was saved.
         */
        fun restoreState() {
            GameLog.logDebug(TAG, "restore")
            applySyncState(false)
            setWifiLatency(false)
            setPowerMode(false)
        }

        private fun setWifiLatency(enabled: Boolean) {
            // Exceptions are logged rather than thrown, so setPowerMode still runs after a
            // failure.
            if (!FeatureSwitch.isSupported()) return
            try {
                ReflectUtils.invokeMethod(
                    MiuiWifiManager::class.java,
                    "setLatencyLevel",
                    arrayOf<Class<*>>(Int::class.javaPrimitiveType!!),
                    arrayOf<Any>(if (enabled) 4 else 1)
                )
                GameLog.logDebug(TAG, "setWifiManager: $enabled")
            } catch (e: Exception) {
                GameLog.logErrorWithThrowable(TAG, "setWifiManager failed!", e)
            }
        }

        private fun setPowerMode(enabled: Boolean) {
            PowerHelper.setPowerMode(if (enabled) 2 else 0)
        }

        private fun getMasterSync(): Boolean {
            return ContentResolver.getMasterSyncAutomatically()
        }

        private fun setMasterSync(sync: Boolean) {
            ContentResolver.setMasterSyncAutomatically(sync)
        }

        /**
         * 在游戏内临时关闭同步，游戏外恢复同步开关
         */
        private fun applySyncState(gaming: Boolean) {
            if (gaming) {
                //游戏进入后，同步开关关闭,需要备份当前值
                if (getMasterSync()) {
                    // The backup is written only when sync was on. If sync was already off, stop
                    // finds -1 and leaves sync untouched.
                    RestorePrefs.setMasterSyncAutomatically(true)
                    setMasterSync(false)
                }
            } else {
                val state: Int = RestorePrefs.getMasterSyncAutomatically()
                if (state == -1) {
                    return
                }
                val sync = state == 1
                if (sync != getMasterSync()) {
                    setMasterSync(sync)
                }
                // Clearing the backup turns a second stop into a no-op.
                RestorePrefs.clearMasterSyncAutomatically()
            }
        }
    }
}
