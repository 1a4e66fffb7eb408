/*
 * Exposes named feature flags and a muted-app list, read from a FirebaseConfig. init must be
 * called before any getter, because the config field is lateinit.
 */
package com.xiaomi.gameboosterglobal.common.app

import com.xiaomi.gameboosterglobal.common.model.PackageList
import com.xiaomi.gameboosterglobal.util.GsonUtils

object RemoteConfigManager {

    lateinit var fireBaseRemoteConfig: FirebaseConfig

    fun init() {
        fireBaseRemoteConfig = FirebaseConfig()
    }

    fun getMutedAppList(): List<String> {
        val mutedAppListJsonStr = fireBaseRemoteConfig.getString("free_mode_mute_apps")
        // The config value is a JSON string parsed into PackageList; if parsing yields null or the
        // result has no package list, an empty list is returned.
        val packageList = GsonUtils.JsonHelper.fromJson(mutedAppListJsonStr, PackageList::class.java)
        return packageList?.pkgs ?: emptyList()
    }

    fun isMainServiceActive(): Boolean {
        return fireBaseRemoteConfig.getBoolean("is_activate_main_service")
    }

    fun isToolboxActive(): Boolean {
        return fireBaseRemoteConfig.getBoolean("is_activate_toolbox")
    }

    fun isHomeBottomBannerShown(): Boolean {
        return fireBaseRemoteConfig.getBoolean("is_show_home_bottom_banner")
    }

}
