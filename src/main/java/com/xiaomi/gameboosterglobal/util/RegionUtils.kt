/*
 * Works out the device's two-letter region code and whether it falls in the fixed country set used
 * for the EU check. getRegion tries a system property read by reflection, then the first entry of
 * the default LocaleList, then the default Locale. isEuRegion upper-cases that result before the
 * lookup.
 */
package com.xiaomi.gameboosterglobal.util

import android.os.Build
import android.os.LocaleList
import android.text.TextUtils
import java.util.Locale

object RegionUtils {
    private val EU_COUNTRIES = hashSetOf(
        "AT", "BE", "BG", "CY", "CZ", "DE", "DK", "EE", "ES", "FI", "FR", "GB",
        "GR", "HR", "HU", "IE", "IT", "LT", "LU", "LV", "MT", "NL", "PL", "PT", "RO", "SE", "SI", "SK"
    )

    /**
     * return true if the region is unknown or in the EU.
     */
    fun isEuRegion(): Boolean {
        val region = getRegion().toUpperCase()
        // An empty region, when every source came back blank, counts as EU; "de" becomes "DE" and
        // also matches.
        return region.isEmpty() || EU_COUNTRIES.contains(region)
    }

    fun getRegion(): String {
        // 老版本手机不存在 LocaleList, 增加其他判断方式
        var region: String? = getSystemProperty("ro.miui.region", "")
        if (region.isNullOrEmpty()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                val localeList = LocaleList.getDefault()
                // An empty locale list leaves region empty so the Locale fallback below runs; a
                // list starting with fr-FR gives "FR".
                region = if (localeList.size() > 0) localeList[0].country else ""
            }
            if (TextUtils.isEmpty(region)) {
                region = Locale.getDefault().country
            }
        }
        return region ?: ""
    }

    private fun getSystemProperty(key: String, defaultValue: String): String {
        try {
            val clazz = Class.forName("android.os.SystemProperties")
            val getMethod = clazz.getMethod("get", String::class.java)
            // get is static, so the clazz receiver is ignored. A non-String result falls back to
            // defaultValue, as does any exception caught below.
            return getMethod.invoke(clazz, key) as? String ?: defaultValue
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return defaultValue
    }
}
