/*
 * Reads and sets the Wi-Fi radio state through the WifiManager taken from the application context.
 */
package com.xiaomi.gameboosterglobal.util

import android.content.Context
import android.net.wifi.WifiManager

object WifiUtil {

fun isWifiEnabled(context: Context): Boolean {
    val wifiMgr = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
    return wifiMgr.isWifiEnabled
}

fun setWifiEnabled(context: Context, enabled: Boolean) {
    val wifiMgr = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
    // The property assignment calls setWifiEnabled, and its boolean result is discarded.
    wifiMgr.isWifiEnabled = enabled
}
}
