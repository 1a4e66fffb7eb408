/*
 * Logs each broadcast it receives and forwards it to the single listener stored by setListener. A
 * later call replaces the earlier listener, and broadcasts that arrive before any listener is set
 * do nothing.
 */
package com.xiaomi.gameboosterglobal.toolbox

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.xiaomi.gameboosterglobal.util.GameLog

class SimChangedReceiver: BroadcastReceiver() {
    private var listener: OnSimChangedListener? = null

    override fun onReceive(context: Context, intent: Intent) {
        GameLog.logDebug("SimChangedReceiver", "--> SIM state changed <--")
        listener?.onSimChanged()
    }

    fun setListener(listener: OnSimChangedListener) {
        this.listener = listener
    }

    interface OnSimChangedListener {
        fun onSimChanged()
    }
}
