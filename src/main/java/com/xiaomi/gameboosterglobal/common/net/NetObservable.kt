/*
 * Broadcasts network state to java.util.Observer instances and gives each new observer the current
 * state at once. Registration and notification catch exceptions and only log them.
 */
package com.xiaomi.gameboosterglobal.common.net

import android.content.Context
import android.net.ConnectivityManager

import com.xiaomi.gameboosterglobal.common.net.NetObserver.NetAction
import com.xiaomi.gameboosterglobal.util.DeviceInfo
import com.xiaomi.gameboosterglobal.util.GameLog

import java.util.Observable
import java.util.Observer

class NetObservable(private val context: Context) : Observable() {

    private val TAG = "NetObservable"

    /**
     * After registering, pushes the current state only to the new observer. No network or an
     * unavailable one yields all false, Wi-Fi yields all true, and any other type yields available
     * only.
     */
    override fun addObserver(o: Observer) {
        try {
            super.addObserver(o)
            val network = DeviceInfo.NetworkUtils.getActiveNetworkInfo(context)
            if (network != null) {
                if (!network.isAvailable) {
                    o.update(this, NetAction(false, false, false))
                } else if (network.type == ConnectivityManager.TYPE_WIFI) {
                    o.update(this, NetAction(true, true, true))
                } else {
                    o.update(this, NetAction(true, false, false))
                }
            } else {
                o.update(this, NetAction(false, false, false))
            }
        } catch (e: Exception) {
            GameLog.logError(TAG, e)
        }

    }

    /**
     * java.util.Observable ignores notifyObservers unless the changed flag is set, so every call
     * marks it first; the base call clears it again.
     */
    override fun notifyObservers(arg: Any) {
        try {
            setChanged()
            super.notifyObservers(arg)
        } catch (e: Exception) {
            GameLog.logError(TAG, e)
        }
    }

}
