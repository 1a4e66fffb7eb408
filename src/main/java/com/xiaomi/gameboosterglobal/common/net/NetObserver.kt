/*
 * Adapts java.util.Observer to a typed onNetChanged callback and defines NetAction, a mutable
 * three-flag snapshot of network state.
 */
package com.xiaomi.gameboosterglobal.common.net

import java.util.Observable
import java.util.Observer

abstract class NetObserver : Observer {
    /**
     * The argument must be a NetAction; any other payload fails the cast.
     */
    override fun update(watcher: Observable, arg: Any) {
        onNetChanged(arg as NetAction)
    }

    abstract fun onNetChanged(action: NetAction)

    /**
     * Kept mutable so NetWatcher can update each listener's stored snapshot in place through
     * copyFrom.
     */
    class NetAction(private var available: Boolean, private var wifi: Boolean, private var stopUsing: Boolean) {
        val isAvailable: Boolean
            get() = available

        val isWifi: Boolean
            get() = wifi

        val isStopUsing: Boolean
            get() = stopUsing

        fun setAll(available: Boolean, wifi: Boolean, stopUsing: Boolean) {
            this.available = available
            this.wifi = wifi
            this.stopUsing = stopUsing
        }

        fun copyFrom(other: NetAction) {
            available = other.isAvailable
            wifi = other.isWifi
            stopUsing = other.isStopUsing
        }

        override fun toString(): String {
            return "NetAction(isAvailable=$available, isWifi=$wifi, isStopUsing=$stopUsing)"
        }

        companion object {
            /**
             * Compares all three flags; NetWatcher uses it to skip listeners whose stored state
             * already matches.
             */
            fun isSameState(a: NetAction, b: NetAction): Boolean {
                return a.isAvailable == b.isAvailable
                        && a.isWifi == b.isWifi
                        && a.isStopUsing == b.isStopUsing
            }
        }
    }
}
