/*
 * Wraps the shared remote-config instance. Creating it applies fixed settings and local XML
 * defaults, then starts a fetch whose result is activated asynchronously. getBoolean and getString
 * read the current values and log each key with its value.
 */
package com.xiaomi.gameboosterglobal.common.app

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.xiaomi.gameboosterglobal.R
import com.xiaomi.gameboosterglobal.util.GameLog

class FirebaseConfig {

    private val remoteConfig: FirebaseRemoteConfig = FirebaseRemoteConfig.getInstance().apply {
        this.setConfigSettings(FirebaseRemoteConfigSettings.Builder().setDeveloperModeEnabled(false).build())
        this.setDefaults(R.xml.remote_config_params)
        // Until this fetch succeeds and is activated, reads return the values already active, such
        // as the XML defaults.
        this.fetch().addOnCompleteListener { task ->
            GameLog.logInfo("FireBaseRemoteConfig", "firebase remote config fetch success ?${task.isSuccessful}")
            if (task.isSuccessful) {
                FirebaseRemoteConfig.getInstance().activateFetched()
            }
        }
    }

    fun getBoolean(key: String): Boolean {
        return remoteConfig.getBoolean(key).apply {
            GameLog.logInfo("FireBaseRemoteConfig", "$key:$this")
        }
    }

    fun getString(key: String): String {
        return remoteConfig.getString(key).apply {
            GameLog.logInfo("FireBaseRemoteConfig", "$key:$this")
        }
    }
}
