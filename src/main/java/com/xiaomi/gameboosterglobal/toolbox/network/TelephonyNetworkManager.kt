/*
 * Reads and toggles mobile data on TelephonyManager by calling setDataEnabled and getDataEnabled
 * by name through ReflectUtils. The companion caches the first instance built, so contexts passed
 * to later create calls are ignored. Errors from these calls are printed and swallowed: a failed
 * write changes nothing, and a failed read returns false, including a null result that fails the
 * Boolean cast.
 */
package com.xiaomi.gameboosterglobal.toolbox.network

import android.content.Context
import android.telephony.TelephonyManager
import com.xiaomi.gameboosterglobal.util.ReflectUtils

class TelephonyNetworkManager private constructor(context: Context) : NetworkManagerCompat() {

    private val telephonyManager: TelephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

    companion object {
        private var instance: NetworkManagerCompat? = null

        fun create(context: Context): NetworkManagerCompat {
            if (instance == null) {
                instance = TelephonyNetworkManager(context)
            }
            return instance as NetworkManagerCompat
        }
    }

    override fun setMobileDataEnabled(on: Boolean) {
        try {
            ReflectUtils.invokeMethod(telephonyManager, "setDataEnabled", arrayOf(java.lang.Boolean.TYPE), on)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun isMobileDataEnabled(): Boolean {
        try {
            return ReflectUtils.invokeMethod(telephonyManager, "getDataEnabled", emptyArray()) as Boolean
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }
}
