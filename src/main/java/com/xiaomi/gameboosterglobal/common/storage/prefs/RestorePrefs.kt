/*
 * Keeps saved values of several device settings in the local "gbg_restore" file. Each setting has
 * a get, set and clear method. Clear removes the key, so the getter then returns -1, or the empty
 * string for the audio package.
 */
package com.xiaomi.gameboosterglobal.common.storage.prefs

/**
 * saved flags are stored as 1 / 0, -1 when nothing is saved
 */
object RestorePrefs : LocalPrefs() {

    override fun getPrefName(): String {
        return "gbg_restore"
    }

    fun getMasterSyncAutomatically(): Int {
        return getInt("saved_master_sync_automatically_enable", -1)
    }

    fun setMasterSyncAutomatically(value: Boolean) {
        // Booleans are stored as ints so that an absent key, read as -1, can be told apart from a
        // saved false, stored as 0.
        putInt("saved_master_sync_automatically_enable", if(value) 1 else 0)
    }

    fun clearMasterSyncAutomatically() {
        remove("saved_master_sync_automatically_enable")
    }

    fun getHandsFreeIsMute(): Int {
        return getInt("saved_hands_free_is_mute", -1)
    }

    fun setHandsFreeIsMute(value: Boolean) {
        putInt("saved_hands_free_is_mute", if(value) 1 else 0)
    }

    fun clearHandsFreeIsMute() {
        remove("saved_hands_free_is_mute")
    }

    fun getSavedBrightness(): Int {
        return getInt("saved_brightness", -1)
    }

    /**
     * Stores the raw brightness value rather than 1 or 0; getSavedBrightness reads -1 when the key
     * is absent.
     */
    fun setSavedBrightness(value: Int) {
        putInt("saved_brightness", value)
    }

    fun clearSavedBrightness() {
        remove("saved_brightness")
    }

    fun getReadingModeEnabled() = getInt("saved_reading_mode_enable", -1)

    fun setReadingModeEnabled(value: Boolean) {
        putInt("saved_reading_mode_enable", if(value) 1 else 0)
    }

    fun clearReadingModeEnabled() {
        remove("saved_reading_mode_enable")
    }

    /**
     * Returns the empty string when no package is saved, including after it has been removed.
     */
    fun getAudioOptimizationPkg(): String {
        return getString("saved_audio_optimization_pkg", "")
    }

    // a null package removes the saved value
    fun setAudioOptimizationPkg(value: String?) {
        if (value != null)
            putString("saved_audio_optimization_pkg", value)
        else
            remove("saved_audio_optimization_pkg")
    }

}
