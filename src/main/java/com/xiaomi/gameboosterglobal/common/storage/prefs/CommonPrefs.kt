package com.xiaomi.gameboosterglobal.common.storage.prefs

/**
 * wrap gbg_common preference
 */
object CommonPrefs : RemotePrefs() {

    override fun getPrefName(): String {
        return "gbg_common"
    }

    /**
     * 0 means no update time has been recorded yet.
     */
    var gamesLastUpdateTime: Long
        get() = getLong("games_last_update_time", 0L)
        set(value) {
            putLong("games_last_update_time", value)
        }

    /**
     * 是否执行过assets数据库初始化
     */
    var hasInitAssetDb: Boolean
        get() = getBoolean("has_init_asset_db", false)
        set(value) {
            putBoolean("has_init_asset_db", value)
        }

    /**
     * Reads return this fixed default until a version is saved.
     */
    var gameLibVersionCode: String
        get() = getString("game_lib_version_code", "1545408000000:0")
        set(versionCode) {
            putString("game_lib_version_code", versionCode)
        }

    /**
     * Empty until a value is stored; nothing here generates one.
     */
    var uuid: String
        get() = getString("uuid", "")
        set(uuid) {
            putString("uuid", uuid)
        }

    fun hasAgreedPrivacyAgreement(): Boolean {
        return getBoolean("has_agreed_privacy_agreement", false)
    }

    fun markPrivacyAgreementAgreed() {
        putBoolean("has_agreed_privacy_agreement", true)
    }

}
