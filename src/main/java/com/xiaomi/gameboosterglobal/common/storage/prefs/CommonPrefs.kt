/*
 * Holds app-wide records in the "gbg_common" store via RemotePrefs: the games update time, the
 * asset database init flag, the game library version code, a uuid and privacy consent. Each read
 * or write is one provider call.
 */
package com.xiaomi.gameboosterglobal.common.storage.prefs

/**
 * wrap gbg_common preference
 */
object CommonPrefs : RemotePrefs() {

    override fun getPrefName(): String {
        return "gbg_common"
    }

    fun getGamesLastUpdateTime(): Long = getLong("games_last_update_time", 0L)

    fun setGamesLastUpdateTime(value: Long) {
        putLong("games_last_update_time", value)
    }

    /**
     * 是否执行过assets数据库初始化
     */
    fun hasInitAssetDb(): Boolean = getBoolean("has_init_asset_db", false)

    fun setHasInitAssetDb(value: Boolean) {
        putBoolean("has_init_asset_db", value)
    }

    /**
     * This fixed default string is returned until setGameLibVersionCode runs.
     */
    fun getGameLibVersionCode(): String = getString("game_lib_version_code", "1545408000000:0")

    fun setGameLibVersionCode(versionCode: String) {
        putString("game_lib_version_code", versionCode)
    }

    fun getUuid(): String = getString("uuid", "")

    fun setUuid(uuid: String) {
        putString("uuid", uuid)
    }

    fun hasAgreedPrivacyAgreement(): Boolean {
        return getBoolean("has_agreed_privacy_agreement", false)
    }

    /**
     * Consent is only ever set to true here, and no method clears it.
     */
    fun markPrivacyAgreementAgreed() {
        putBoolean("has_agreed_privacy_agreement", true)
    }

}
