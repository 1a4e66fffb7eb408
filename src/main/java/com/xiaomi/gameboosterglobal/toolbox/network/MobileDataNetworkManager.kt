/*
 * Reads and toggles mobile data by calling ConnectivityManager's setMobileDataEnabled and
 * getMobileDataEnabled by name through ReflectUtils. The companion keeps the first instance built,
 * and create returns it for every later context. Exceptions from the reflective calls are printed
 * and swallowed, so a failed write changes nothing and a failed read returns false.
 */
package com.xiaomi.gameboosterglobal.toolbox.network

import android.content.Context
import android.net.ConnectivityManager
import com.xiaomi.gameboosterglobal.util.ReflectUtils

class MobileDataNetworkManager private constructor(context: Context) : NetworkManagerCompat() {

    private val connectivityManager: ConnectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    companion object {
        private var instance: MobileDataNetworkManager? = null

        fun create(context: Context): NetworkManagerCompat {
            if (instance == null) {
                instance = MobileDataNetworkManager(context)
            }
            return instance as NetworkManagerCompat
        }
    }

    override fun setMobileDataEnabled(on: Boolean) {
        try {
            ReflectUtils.invokeMethod(connectivityManager, "setMobileDataEnabled", arrayOf(java.lang.Boolean.TYPE), on)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun isMobileDataEnabled(): Boolean {
        try {
            // A null or non-Boolean result fails this cast and is caught, giving false.
            return ReflectUtils.invokeMethod(connectivityManager, "getMobileDataEnabled", emptyArray()) as Boolean
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }
}
