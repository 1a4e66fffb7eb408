/*
 * Turns a game sound-effect audio parameter on for the foreground package when the feature starts
 * and off when it stops, through AudioManager.setParameters. The package that received the effect
 * is saved in RestorePrefs before the system call, so the companion restoreState can switch it off
 * later without a service instance. restore() loads the enabled flag from BoosterPrefs, and
 * start() and stop() do nothing unless that flag is set.
 */
package com.xiaomi.gameboosterglobal.gbgservices

import android.content.Context
import android.media.AudioManager
import com.xiaomi.gameboosterglobal.common.storage.prefs.BoosterPrefs
import com.xiaomi.gameboosterglobal.common.storage.prefs.RestorePrefs
import com.xiaomi.gameboosterglobal.service.GameBoosterServiceManager
import com.xiaomi.gameboosterglobal.util.FeatureSwitch
import com.xiaomi.gameboosterglobal.util.GameLog

class AudioOptimizationService(
    private val context: Context,
    private val serviceManager: GameBoosterServiceManager
) : FeatureService() {

    /**
     * Written only by restore() or setEnabled(), and read by both start() and stop().
     */
    private var enabled = false

    companion object {
        private val TAG = AudioOptimizationService::class.java.simpleName

        /**
         * Switches the effect off for the package saved by the last start. A null or empty saved
         * name does nothing; otherwise the saved name is cleared on the way through
         * setAudioParameters.
         */
        fun restoreState(context: Context) {
            GameLog.logDebug(TAG, "restore")

            RestorePrefs.getAudioOptimizationPkg()?.let {
                if (it.isNotEmpty()) {
                    setAudioParameters(context, it, false)
                }
            }
        }

        /**
         * Returns with no state change when FeatureSwitch is off or pkg is null. Prefs are written
         * before setParameters, so the saved package follows the request even if the system call
         * throws.
         */
        private fun setAudioParameters(context: Context, pkg: String?, enable: Boolean) {
            if (!FeatureSwitch.isEnabled()) return
            if (pkg == null) return

            // save the state
            if (enable) {
                RestorePrefs.setAudioOptimizationPkg(pkg)
            } else {
                RestorePrefs.setAudioOptimizationPkg(null)
            }

            try {
                val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                // Example: enable true with pkg "com.example.game" gives
                // "audio_game_sound_effect_switch=on;audio_game_package_name=com.example.game".
                val keyValue = "audio_game_sound_effect_switch=${if (enable) "on;" else "off;"}" +
                        "audio_game_package_name=$pkg"
                audioManager.setParameters(keyValue)

                GameLog.logDebug(TAG, keyValue)
            } catch (e: Exception) {
                // Failures are only logged, so start() and stop() never see them.
                GameLog.logErrorWithThrowable(TAG, "setAudioParameters failed!", e)
            }
        }
    }

    override fun restore() {
        setEnabled(BoosterPrefs.isAudioOptimizationEnabled())
    }

    fun setEnabled(enable: Boolean) {
        this.enabled = enable
    }

    override fun start() {
        if (enabled) {
            GameLog.logDebug(TAG, "start AudioOptimizationService")

            // Only the package that is in the foreground now gets the effect. stop() switches off
            // the package saved here, even if another game has come to the front since.
            setAudioParameters(context, serviceManager.foregroundPackageName, true)
        }
    }

    override fun stop() {
        if (enabled) {
            GameLog.logDebug(TAG, "stop AudioOptimizationService")

            restoreState(context)
        }
    }

    override fun isSupported(): Boolean {
        return true
    }

}
