/*
 * Turns connectivity broadcasts into per-listener callbacks that fire only when a listener's
 * last-seen state changes. register() must run first: it creates the NetObservable, registers this
 * receiver on the application context and subscribes an observer that walks notifySet. Each
 * broadcast recomputes the current state and pushes it through the observable. watch() and
 * unwatch() add and remove listeners together with their stored snapshot.
 */
package com.xiaomi.gameboosterglobal.common.net

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager

import com.xiaomi.gameboosterglobal.common.net.NetObserver.NetAction
import com.xiaomi.gameboosterglobal.common.net.NetObserver.NetAction.Companion.isSameState
import com.xiaomi.gameboosterglobal.util.DeviceInfo
import com.xiaomi.gameboosterglobal.util.GameLog

class NetWatcher : BroadcastReceiver() {

    companion object {

        private const val TAG = "NetMonitor"
    }

    private val notifySet: HashMap<NetChangeListener, NetAction> by lazy { HashMap<NetChangeListener, NetAction>() }
    /**
     * Set only by register(); an onReceive before register throws because the lateinit property is
     * still uninitialized.
     */
    private lateinit var observable: NetObservable

    fun register(context: Context) {
        observable = NetObservable(context)

        context.applicationContext.registerReceiver(this, IntentFilter().apply {
            addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        })

        observable.addObserver(object : NetObserver() {
            override fun onNetChanged(action: NetAction) {
                GameLog.logInfo(TAG, "network change notify$action")
                // addObserver delivers the current state immediately, usually before any listener
                // is watched, so that first call ends here.
                if (notifySet.isEmpty()) return

                notifySet.forEach {
                    // return@forEach skips only this listener, like continue.
                    if (isSameState(it.value, action)) {
                        GameLog.logInfo(TAG, "network no change, pass ")
                        return@forEach
                    }

                    // The snapshot is updated before the callback, so a repeated identical
                    // broadcast will not call this listener again.
                    it.value.copyFrom(action)

                    if (action.isAvailable)
                        it.key.onNetChanged(action)
                    else
                        it.key.onNetUnavailable()
                }
            }
        })

    }

    /**
     * Starts all false, so a missing or unavailable network stays all false. Wi-Fi sets all three
     * flags, and other types set only available.
     */
    private fun currentAction(context: Context): NetAction {
        val netAction = NetAction(false, false, false)
        val network = DeviceInfo.NetworkUtils.getActiveNetworkInfo(context)

        network?.apply {
            if (isAvailable) {
                if (type == ConnectivityManager.TYPE_WIFI)
                    netAction.setAll(true, true, true)
                else
                    netAction.setAll(true, false, false)
            }
        }
        return netAction
    }

    /**
     * The snapshot taken now becomes the baseline, so only later changes call the listener.
     * Returns the previous snapshot if the listener was already watched, otherwise null.
     */
    fun watch(context: Context, listener: NetChangeListener): NetAction? {
        return notifySet.put(listener, currentAction(context))
    }

    /**
     * Returns the removed snapshot, or null if the listener was not being watched.
     */
    fun unwatch(listener: NetChangeListener): NetAction? {
        return notifySet.remove(listener)
    }

    override fun onReceive(context: Context, intent: Intent) {
        notifyCurrent(context);
    }

    private fun notifyCurrent(context: Context) {

        observable.notifyObservers(currentAction(context))

    }

    interface NetChangeListener {
        fun onNetChanged(action: NetAction)

        fun onNetUnavailable()
    }
}
