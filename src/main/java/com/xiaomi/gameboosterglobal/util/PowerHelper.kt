/*
 * Writes the power profile into a system setting through the application context, so callers need
 * no Context of their own; the value stays in system settings until the next write.
 */
package com.xiaomi.gameboosterglobal.util

import android.provider.Settings
import com.xiaomi.gameboosterglobal.common.app.GameApp

object PowerHelper {
    private const val TAG = "PowerHelper"

    /**
     * Writes the power profile to the system setting "power_mode": 2 while a game is boosted, 0
     * for normal. A refused write (no WRITE_SETTINGS) is only logged, so a boost goes on.
     */
    fun setPowerMode(mode: Int) {
        try {
            Settings.System.putInt(GameApp.getContext().contentResolver, "power_mode", mode)
        } catch (e: Exception) {
            GameLog.logErrorWithThrowable(TAG, "setPowerMode failed", e)
        }
    }
}
