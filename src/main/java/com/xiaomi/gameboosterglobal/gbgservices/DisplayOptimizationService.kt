/*
 * While a game runs, this sets screen brightness mode to 0 and turns reading mode off, saving each
 * earlier value in RestorePrefs so it can be put back. Each toggle takes a direction: true saves
 * and overrides, and false restores the saved value and clears it. A stored -1 means nothing was
 * saved. The reading-mode setting is read and written by reflection through ReflectUtils. start()
 * and stop() act only when restore() found both anti-disturb switches on, while restoreState
 * resets both settings whatever the flag.
 */
package com.xiaomi.gameboosterglobal.gbgservices

import android.content.ContentResolver
import android.content.Context
import android.provider.MiuiSettings
import com.xiaomi.gameboosterglobal.common.storage.prefs.BoosterPrefs
import com.xiaomi.gameboosterglobal.common.storage.prefs.RestorePrefs
import com.xiaomi.gameboosterglobal.util.GameLog
import com.xiaomi.gameboosterglobal.util.ReflectUtils
import com.xiaomi.gameboosterglobal.util.SystemUtils
import com.xiaomi.gameboosterglobal.util.UserHandleHelper

class DisplayOptimizationService(private val context: Context) : FeatureService() {

    private var enabled = false

    companion object {
        private val TAG = DisplayOptimizationService::class.java.simpleName

        /**
         * Ignores the enabled flag. When nothing was saved, both toggles see -1 and change
         * nothing.
         */
        fun restoreState(context: Context) {
            GameLog.logDebug(TAG, "restore")

            // always reset state
            toggleManualBrightness(context, false)
            toggleReadingMode(context, false)
        }

        /**
         * Calls MiuiSettings.System.putBoolean by reflection on the key
         * "screen_paper_mode_enabled". A failure is logged and swallowed, so the setting may stay
         * as it was.
         */
        private fun setReadingModeEnabled(context: Context, enable: Boolean) {
            try {
                ReflectUtils.invokeMethod(MiuiSettings.System::class.java, Boolean::class.javaObjectType,
                    "putBoolean", arrayOf(ContentResolver::class.java, String::class.java, Boolean::class.java), arrayOf(context.contentResolver,
                        "screen_paper_mode_enabled", enable))
            } catch (e: Exception) {
                GameLog.logErrorWithThrowable(TAG, "setReadingModeEnable failed!", e)
            }
        }

        /**
         * Reads the same key for the current user with a default of false. If the reflective call
         * throws, it returns false, so toggleReadingMode treats the mode as already off and saves
         * nothing.
         */
        private fun isReadingModeEnabled(context: Context): Boolean {
            var enabled = false

            try {
                enabled = ReflectUtils.invokeMethod(MiuiSettings.System::class.java, Boolean::class.javaObjectType,
                    "getBooleanForUser", arrayOf(ContentResolver::class.java, String::class.java, Boolean::class.java, Int::class.java),
                    arrayOf(context.contentResolver, "screen_paper_mode_enabled", false,
                        UserHandleHelper.currentUserId))
            } catch (e: Exception) {
                GameLog.logErrorWithThrowable(TAG, "getReadingModeEnable failed!", e)
            }

            return enabled
        }

        private fun toggleManualBrightness(context: Context, enable: Boolean) {
            if (enable) {
                // change to manual
                val nowMode = SystemUtils.getBrightnessMode(context)
                // Only a non-zero mode is saved. If the mode is already 0, nothing is stored and
                // the later restore skips. Example: mode 1 is set to 0 with 1 saved, and on stop 1
                // is written back and the slot cleared.
                if (nowMode != 0) {
                    SystemUtils.setBrightnessMode(context, 0)
                    RestorePrefs.setSavedBrightness(nowMode)
                }
            } else {
                val lastBrightnessMode = RestorePrefs.getSavedBrightness()
                if (lastBrightnessMode != -1) {
                    SystemUtils.setBrightnessMode(context, lastBrightnessMode)
                    RestorePrefs.clearSavedBrightness()
                }
            }
        }

        private fun toggleReadingMode(context: Context, enable: Boolean) {
            if (enable) {
                // Only true is ever saved here. A later restore therefore either turns reading
                // mode back on or, with nothing saved, leaves it alone.
                if (isReadingModeEnabled(context)) {
                    RestorePrefs.setReadingModeEnabled(true)
                    setReadingModeEnabled(context, false)
                }
            } else {
                val lastReadingMode = RestorePrefs.getReadingModeEnabled()
                if (lastReadingMode != -1) {
                    // A saved 1 turns reading mode on, and any other value except -1 turns it off.
                    setReadingModeEnabled(context, lastReadingMode == 1)
                    RestorePrefs.clearReadingModeEnabled()
                }
            }
        }
    }

    override fun restore() {
        // Both preferences must be on; otherwise start() and stop() are no-ops.
        enabled = BoosterPrefs.isAntiDisturbEnabled() && BoosterPrefs.isAntiDisturbDisplayOptimizationEnabled()
    }

    override fun start() {
        if (enabled) {
            GameLog.logDebug(TAG, "start DisplayOptimizationService")

            toggleManualBrightness(context, true)
            toggleReadingMode(context, true)
        }
    }

    override fun stop() {
        if (enabled) {
            GameLog.logDebug(TAG, "stop DisplayOptimizationService")

            toggleManualBrightness(context, false)
            toggleReadingMode(context, false)
        }
    }

    override fun isSupported(): Boolean {
        return true
    }

}
