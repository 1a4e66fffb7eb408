/*
 * Exposes the booster's feature switches and runtime state from the "gbg_booster" store through
 * RemotePrefs. Every read and write is a call into a content provider rather than a local file, so
 * separate processes see the same values. Each getter sends its default along, and that default
 * comes back whenever the key is unset or the provider call fails. Most feature switches default
 * to on, while anti-massage and the tool box guide flags default to off.
 */
package com.xiaomi.gameboosterglobal.common.storage.prefs

/**
 * wrap gbg_booster preference
 */
object BoosterPrefs : RemotePrefs() {

    fun isGameModeEnabled() = getBoolean("game_mode_enable", true)

    fun setGameModeEnabled(value: Boolean) {
        putBoolean("game_mode_enable", value)
    }

    /**
     * 畅玩匣开关
     */
    fun isPlayBoxEnabled() = getBoolean("play_box_enable", true)

    fun setPlayBoxEnabled(value: Boolean) {
        putBoolean("play_box_enable", value)
    }

    /**
     * 防打扰模式
     */
    fun isAntiDisturbEnabled() = getBoolean("anti_disturb_enable", true)

    fun setAntiDisturbEnabled(value: Boolean) {
        putBoolean("anti_disturb_enable", value)
    }

    /**
     * 防打扰->免提通话
     */
    fun isAntiDisturbHandsFreeCallsEnabled() = getBoolean("anti_disturb_hands_free_calls_enable", true)

    fun setAntiDisturbHandsFreeCallsEnabled(value: Boolean) {
        putBoolean("anti_disturb_hands_free_calls_enable", value)
    }

    /**
     * 防打扰->显示优化
     */
    fun isAntiDisturbDisplayOptimizationEnabled() = getBoolean("anti_disturb_display_optimization_enable", true)

    fun setAntiDisturbDisplayOptimizationEnabled(value: Boolean) {
        putBoolean("anti_disturb_display_optimization_enable", value)
    }

    /**
     * 防打扰->防误触
     */
    fun isAntiDisturbAntiMistakeTouchEnabled() = getBoolean("anti_disturb_anti_mistake_touch_enable", true)

    fun setAntiDisturbAntiMistakeTouchEnabled(value: Boolean) {
        putBoolean("anti_disturb_anti_mistake_touch_enable", value)
    }

    /**
     * 防按压
     */
    fun isAntiMassageEnabled() = getBoolean("anti_massage_enable", false)

    fun setAntiMassageEnabled(value: Boolean) {
        putBoolean("anti_massage_enable", value)
    }

    /**
     * 当前正在提速的游戏包名
     */
    fun getCurrentBoosterPkg() = getString("key_current_booster_pkg", "")

    fun setCurrentBoosterPkg(pkg: String) {
        putString("key_current_booster_pkg", pkg)
    }

    fun setHangUpPkg(pkg: String) {
        putString("key_hang_up_pkg", pkg)
    }

    /**
     * This is an opaque string that is passed through unchanged, and it reads as the empty string
     * until a config is set.
     */
    var powerSaveConfig
        get() = getString("key_power_save_config", "")
        set(config) {
            putString("key_power_save_config", config)
        }

    /**
     * The caller chooses the default, so an unset key can read differently at different call
     * sites.
     */
    fun isGameBoosterHangupOk(defValue: Boolean): Boolean {
        return getBoolean("key_game_booster_hangup_ok", defValue)
    }

    fun setGameBoosterHangupOk(value: Boolean) {
        putBoolean("key_game_booster_hangup_ok", value)
    }

    /**
     * Reads 0 until setBrightnessValue stores a value.
     */
    fun getBrightnessValue() = getInt("key_brightness_value", 0)

    fun setBrightnessValue(value: Int) {
        putInt("key_brightness_value", value)
    }

    val lastPlayedGame
        get() = getString("key_last_played_game", "")

    fun setLastPlayedGame(pkg: String) {
        putString("key_last_played_game", pkg)
    }

    /**
     * Falls back to lastPlayedGame: that getter runs first as its own provider call, and its
     * result becomes the default of a second call. So with no selection saved but "a" last played,
     * this returns "a", and with neither saved it returns the empty string.
     */
    val lastSelectedGame
        get() = getString("key_last_selected_game", lastPlayedGame)

    fun setLastSelectedGame(pkg: String) {
        putString("key_last_selected_game", pkg)
    }


    /**
     * The tool box guide flags start false, and only the mark methods change them; nothing here
     * resets them.
     */
    fun isToolBoxGuidePortraitShown() = getBoolean("key_tool_box_guide_portrait_shown", false)

    fun markToolBoxGuidePortraitShown() {
        putBoolean("key_tool_box_guide_portrait_shown", true)
    }

    fun isToolBoxGuideLandscapeShown() = getBoolean("key_tool_box_guide_landscape_shown", false)

    fun markToolBoxGuideLandscapeShown() {
        putBoolean("key_tool_box_guide_landscape_shown", true)
    }

    /**
     * 网络优化开关
     */
    fun isNetworkOptimizationEnabled() = getBoolean("key_network_optimization_enable", true)

    fun setNetworkOptimizationEnabled(value: Boolean) {
        putBoolean("key_network_optimization_enable", value)
    }

    /**
     * 畅玩指挥官-多媒体音质增强
     */
    fun isAudioOptimizationEnabled() = getBoolean("key_audio_optimization_enable", true)

    fun setAudioOptimizationEnabled(value: Boolean) {
        putBoolean("key_audio_optimization_enable", value)
    }

    /**
     * Sent as "prefName" in every provider request that RemotePrefs builds.
     */
    override fun getPrefName(): String { return "gbg_booster" }
}
