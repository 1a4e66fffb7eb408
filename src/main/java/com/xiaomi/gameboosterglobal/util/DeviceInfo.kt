/*
 * Exposes device and app identifiers as read-only properties. Most are computed on each access
 * from Build or Locale, while the version and package values are fixed constants. deviceId is the
 * one stateful value: it is generated once, stored through CommonPrefs, and read back from there
 * afterwards. NetworkUtils maps the active connection to a numeric code and a one-letter tag.
 */
package com.xiaomi.gameboosterglobal.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import com.xiaomi.gameboosterglobal.common.app.GameApp
import com.xiaomi.gameboosterglobal.common.storage.prefs.CommonPrefs
import java.util.Locale
import java.util.UUID

object DeviceInfo {
    val sdkVersion: String
        get() = Build.VERSION.SDK_INT.toString()

    val versionCode: String
        get() = 1001007.toString()

    val language: String
        get() = Locale.getDefault().language

    val model: String
        get() = Build.MODEL

    val versionName: String
        get() = "1.1.7"

    val packageName: String
        get() = "com.xiaomi.gameboosterglobal"

    val deviceId: String
        get() {
            val deviceId: String = CommonPrefs.getUuid()
            // An empty stored value means no id has been saved yet, which triggers generation.
            if (deviceId.isEmpty()) {
                // The high 64 bits come from the hash of a fixed prefix followed by each Build
                // field's length modulo 10, one digit per field, with the Int hash sign-extended
                // to Long. The low 64 bits are random, so two fresh generations on the same device
                // differ.
                val uuid: UUID =
                    UUID(
                        ("unique_gbg" + Build.BOARD.length % 10 + Build.BRAND.length % 10 + Build.CPU_ABI.length % 10 + Build.DEVICE.length % 10 + Build.MANUFACTURER.length % 10 + Build.MODEL.length % 10 + Build.PRODUCT.length % 10).hashCode()
                                .toLong(), UUID.randomUUID().leastSignificantBits
                    )
                // Persisting the id before returning it means later reads skip generation and
                // return the same string.
                CommonPrefs.setUuid(uuid.toString())
                GameLog.logMessage("UUID: " + uuid.toString())
                return uuid.toString()
            }
            return deviceId
        }

    object NetworkUtils {

        /**
         * Gives W only when getNetworkType reports Wi-Fi, and M for everything else, including
         * mobile, no connection and errors.
         */
        val networkTypeCode: String
            // 网络类型标识
            get() = if (getNetworkType(GameApp.getApplication()) == 1) "W" else "M"

        /**
         * No active network and any exception both fall to 0, the same code as unrecognised
         * connection types, so 0 does not distinguish being offline from other transports.
         */
        fun getNetworkType(context: Context): Int {
            try {
                val activeInfo = getActiveNetworkInfo(context)
                if (activeInfo != null) {
                    val type = activeInfo.getType()
                    if (type == ConnectivityManager.TYPE_MOBILE) return 2 // 2代表移动网络
                    if (type == ConnectivityManager.TYPE_WIFI) {
                        return 1 // 1代表WiFi
                    }
                    return 0 // 0代表其他类型
                } else {
                    return 0
                }
            } catch (exception: java.lang.Exception) {
                return 0
            }
        }

        /**
         * Returns null when the service is missing, is not a ConnectivityManager, or throws, so
         * callers see no network rather than an error.
         */
        fun getActiveNetworkInfo(context: Context): NetworkInfo? {
            try {
                val connectivityManager =
                    context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                if (connectivityManager != null) {
                    return connectivityManager.getActiveNetworkInfo()
                }
                return null
            } catch (exception: java.lang.Exception) {
                return null
            }
        }
    }
}
