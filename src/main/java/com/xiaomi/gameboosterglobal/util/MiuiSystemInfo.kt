/*
 * Caches the device region and UI version string in process-wide fields and fills them lazily from
 * system properties read through reflection. readRegion and readUiVersion read a property only
 * while the cached value is null, and the setters can seed or clear the cache.
 */
package com.xiaomi.gameboosterglobal.util

import android.annotation.SuppressLint
import android.text.TextUtils

import java.util.Locale
import java.util.TimeZone

object MiuiSystemInfo {
    private var region: String? = null
    private var uiVersion: String? = null

    fun getRegion(): String? {
        return region
    }

    fun setRegion(region: String?) {
        MiuiSystemInfo.region = region
    }

    fun getUiVersion(): String? {
        return uiVersion
    }

    fun setUiVersion(uiVersion: String?) {
        MiuiSystemInfo.uiVersion = uiVersion
    }

    /**
     * The id of the device's time zone, e.g. "Asia/Kolkata".
     */
    fun getTimezone(): String {
        return TimeZone.getDefault().id
    }

    object PropertyReader {

        @SuppressLint("PrivateApi")
        private fun getSystemProperty(key: String, defaultValue: String?): String? {
            try {
                val systemProperties = Class.forName("android.os.SystemProperties")
                // SystemProperties is a hidden class, so its static get(String, String) is looked
                // up by name; any failure along the way returns defaultValue.
                val get = systemProperties.getMethod(
                    "get", String::class.java, String::class.java)
                val result = get.invoke(systemProperties, key, defaultValue)
                return result as String
            } catch (e: Exception) {
                return defaultValue
            }

        }

        fun readRegion(): String {
            if (getRegion() == null) {
                // The property default is "", so the cache is non-null after the first call even
                // when the property is unset; an empty result falls back to the default locale's
                // country, such as "IN".
                setRegion(getSystemProperty("ro.miui.region", ""))
                if (TextUtils.isEmpty(getRegion())) {
                    val locale = Locale.getDefault()
                    setRegion(locale.country)
                }
            }
            return getRegion() ?: ""
        }

        fun readUiVersion(): String {
            if (getUiVersion() == null) {
                // An unset property is cached as "", so it is not read again until
                // setUiVersion(null) clears the cache.
                setUiVersion(getSystemProperty("ro.miui.ui.version.name", ""))
            }
            return getUiVersion() ?: ""
        }

        val buildType: String
            get() = "stable"
    }
}
