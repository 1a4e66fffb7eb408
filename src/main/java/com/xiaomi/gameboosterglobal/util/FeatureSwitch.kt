/*
 * Answers two gates from MiuiSystemInfo's UI version and from SystemUtils' Android level;
 * isEnabled checks the version first, so the level is consulted only on MIUI, and any non-empty
 * version string counts.
 */
package com.xiaomi.gameboosterglobal.util

/**
 * Gates of the features that rely on MIUI's own system parts, read from what the device reports.
 */
object FeatureSwitch {

    /**
     * The system is MIUI, i.e. it reports a MIUI version: MiuiWifiManager is there.
     */
    fun isSupported(): Boolean {
        return MiuiSystemInfo.PropertyReader.readUiVersion().isNotEmpty()
    }

    /**
     * The per-game advanced settings and the game audio effect: MIUI from Android P on, the level
     * that the hang-up tool and the free-form launch also need.
     */
    fun isEnabled(): Boolean {
        return isSupported() && SystemUtils.isPieSupported()
    }
}
