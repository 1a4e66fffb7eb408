/*
 * Picks the mobile data backend by platform level: TelephonyNetworkManager when
 * SystemUtils.isLollipopSupported is true, otherwise MobileDataNetworkManager. Each backend
 * returns its own cached instance.
 */
package com.xiaomi.gameboosterglobal.toolbox.network

import android.content.Context
import com.xiaomi.gameboosterglobal.util.SystemUtils

abstract class NetworkManagerCompat {

    abstract fun setMobileDataEnabled(on: Boolean)
    abstract fun isMobileDataEnabled(): Boolean

    companion object {
        fun getInstance(context: Context): NetworkManagerCompat {
            return if (SystemUtils.isLollipopSupported) {
                TelephonyNetworkManager.create(context)
            } else {
                MobileDataNetworkManager.create(context)
            }
        }
    }
}
