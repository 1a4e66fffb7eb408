/*
 * restore loads the database row for the foreground game, start writes its four values through
 * applySettings, and stop writes the defaults back only if restore found a game. The companion's
 * initialize performs the same reset without an instance. Every write goes through putValue, which
 * replaces -1 with the key's default. putValue logs a failed write instead of throwing, so the
 * remaining keys are still written.
 */
package com.xiaomi.gameboosterglobal.gbgservices

import android.content.Context
import android.provider.Settings
import com.xiaomi.gameboosterglobal.common.storage.room.BoostedGame
import com.xiaomi.gameboosterglobal.common.storage.room.DbHelper
import com.xiaomi.gameboosterglobal.service.GameBoosterServiceManager
import com.xiaomi.gameboosterglobal.util.FeatureSwitch
import com.xiaomi.gameboosterglobal.util.GameLog
import com.xiaomi.gameboosterglobal.util.GameSettingsDefaults

/**
 * Hands the boosted game's own settings from SettingsGameFragment (follow-hand tolerance, click
 * sensitivity, edge range and HDR level) to the system settings of the same names while the game
 * is boosted, and puts the defaults back when the boost stops or, through initialize, at boot.
 */
class PreferenceInitializer(
    private val context: Context,
    private val manager: GameBoosterServiceManager
) : FeatureService() {

    /**
     * Set by restore and read by start and stop. It is null when the switch is off, when no
     * package is in front, or when the database has no row for that package.
     */
    private var game: BoostedGame? = null

    /**
     * Reads the game in front from the database, so it runs off the main thread, as the manager's
     * handler runs it. Without the advanced settings there is no game to apply.
     */
    override fun restore() {
        game = if (FeatureSwitch.isEnabled()) {
            manager.foregroundPackageName?.let { DbHelper.getDatabase().boostedGameDao().getByPkg(it) }
        } else {
            null
        }
    }

    override fun isSupported(): Boolean {
        return true
    }

    override fun start() {
        game?.let { applySettings(context, it.followHand, it.sensitivity, it.edge, it.hdr) }
    }

    override fun stop() {
        // Resets only when a game's values were written, so a boost without one leaves the system
        // settings untouched.
        if (game != null) {
            initialize(context)
        }
    }

    companion object {
        private val TAG = PreferenceInitializer::class.java.simpleName

        /** The HDR level has no entry in GameSettingsDefaults; the settings screen shows 0 for unset. */
        private const val HDR_LEVEL = "hdr_level"

        fun initialize(context: Context) {
            GameLog.logDebug(TAG, "restore")
            // All four are -1, so putValue writes each key's default, and applySettings writes 0
            // for the HDR level.
            applySettings(context, -1, -1, -1, -1)
        }

        /**
         * -1 is a value the user never set, so its default is written instead.
         */
        private fun applySettings(context: Context, followHand: Int, sensitivity: Int, edge: Int, hdr: Int) {
            putValue(context, GameSettingsDefaults.followHandToleranceKey(), followHand)
            putValue(context, GameSettingsDefaults.fingerUpThresholdKey(), sensitivity)
            putValue(context, GameSettingsDefaults.edgeRangeKey(), edge)
            // HDR is mapped here rather than in putValue, so getDefaultValue is never asked for
            // this key. Example: hdr -1 writes 0, hdr 2 writes 2.
            putValue(context, HDR_LEVEL, if (hdr == -1) 0 else hdr)
        }

        private fun putValue(context: Context, key: String, value: Int) {
            try {
                // Example: edge 5 writes 5; edge -1 writes the default that GameSettingsDefaults
                // returns for the edge key.
                Settings.System.putInt(context.contentResolver, key,
                    if (value == -1) GameSettingsDefaults.getDefaultValue(key) else value)
            } catch (e: Exception) {
                // A refused write, such as one made without WRITE_SETTINGS, is logged, and the
                // next key is still written.
                GameLog.logErrorWithThrowable(TAG, "put $key failed", e)
            }
        }
    }
}
