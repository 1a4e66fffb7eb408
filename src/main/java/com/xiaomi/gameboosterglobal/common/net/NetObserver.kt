package com.xiaomi.gameboosterglobal.common.net

import java.util.Observable
import java.util.Observer

abstract class NetObserver : Observer {
    /**
     * The cast is unchecked; an argument that is not a NetAction throws ClassCastException.
     */
    override fun update(watcher: Observable, o: Any) {
        onNetChanged(o as NetAction)
    }

    abstract fun onNetChanged(w: NetAction)

    /**
     * Mutable so one instance per listener can be updated in place.
     */
    class NetAction(private var a: Boolean, private var w: Boolean, private var s: Boolean) {
        val isAvailable: Boolean
            get() = a

        val isWifi: Boolean
            get() = w

        val isStopUsing: Boolean
            get() = s

        fun setAll(a: Boolean, w: Boolean, s: Boolean) {
            this.a = a
            this.w = w
            this.s = s
        }

        fun copyFrom(o: NetAction) {
            a = o.isAvailable
            w = o.isWifi
            s = o.isStopUsing
        }

        override fun toString(): String {
            return "NetAction(isAvailable=$a, isWifi=$w, isStopUsing=$s)"
        }

        companion object {
            /**
             * Compares the three flags only; identity is not considered.
             */
            fun isSameState(a: NetAction, b: NetAction): Boolean {
                return a.isAvailable == b.isAvailable
                        && a.isWifi == b.isWifi
                        && a.isStopUsing == b.isStopUsing
            }
        }
    }
}
