package com.xiaomi.gameboosterglobal.toolbox

import android.content.Context
import android.net.wifi.WifiManager

object WifiHelper {
    /**
     * Uses the application context, as WifiUtil does, so the WifiManager never holds an Activity.
     */
    fun setWifiEnabled(context: Context, enabled: Boolean) {
        val wifiMgr = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        wifiMgr.isWifiEnabled = enabled
    }
}
