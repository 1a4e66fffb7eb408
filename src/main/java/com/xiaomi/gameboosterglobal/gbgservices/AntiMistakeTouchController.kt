package com.xiaomi.gameboosterglobal.gbgservices

import android.content.Context
import android.provider.MiuiSettings
import android.provider.Settings
import com.xiaomi.gameboosterglobal.common.storage.prefs.BoosterPrefs
import com.xiaomi.gameboosterglobal.util.GameLog
import com.xiaomi.gameboosterglobal.util.ReflectUtils

class AntiMistakeTouchController(private val mContext: Context) : FeatureService() {
    /**
     * Cached from preferences in restore and only read by start and stop, so a preference change
     * takes effect after the next restore.
     */
    private var enabled = false

    override fun restore() {
        enabled = BoosterPrefs.isAntiDisturbEnabled() && BoosterPrefs.isAntiDisturbAntiMistakeTouchEnabled()
    }

    override fun start() {
        if (!enabled) {
            return
        }
        GameLog.logDebug(TAG, "start AntiMistakeTouchService")
        setScreenButtonsState(mContext, true)
        setThreeGestureState(mContext, false)
    }

    override fun stop() {
        if (!enabled) {
            return
        }
        GameLog.logDebug(TAG, "stop AntiMistakeTouchService")
        setScreenButtonsState(mContext, false)
        setThreeGestureState(mContext, true)
    }

    override fun isSupported(): Boolean {
        return true
    }

    companion object {
        private val TAG = AntiMistakeTouchController::class.java.simpleName

        fun restore(context: Context) {
            GameLog.logDebug(TAG, "restore")

            setScreenButtonsState(context, false)
            setThreeGestureState(context, true)
        }

        /**
         * Any exception is logged and swallowed, so start and stop carry on to the gesture
         * setting.
         */
        private fun setScreenButtonsState(context: Context, enable: Boolean) {
            try {
                Settings.Secure.putInt(context.contentResolver, "screen_buttons_state", if (enable) 1 else 0)
            } catch (e: Exception) {
                GameLog.logErrorWithThrowable(TAG, "toggleScreenButtonState failed", e)
            }
        }

        /**
         * 开启或关闭三指手势
         */
        private fun setThreeGestureState(context: Context, enable: Boolean) {
            try {
                // The key name is read reflectively from MiuiSettings.Key, so if it cannot be
                // resolved the same catch skips the write.
                val key = ReflectUtils.getStaticField(MiuiSettings.Key::class.java,
                        "ENABLE_THREE_GESTURE_KEY", String::class.java)
                Settings.System.putInt(context.contentResolver, key, if (enable) 1 else 0)
            } catch (e: Exception) {
                GameLog.logErrorWithThrowable(TAG, "setThreeGestureEnable failed", e)
            }
        }
    }
}
