/*
 * Small helpers that skip work on null inputs and swallow the exceptions that unbinding or
 * unregistering can throw. The unbind and unregister helpers run their optional runnable only
 * after the release call returns normally, so a callback never follows a failed release.
 */
package com.xiaomi.gameboosterglobal.util

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.ServiceConnection

object NullSafeUtil {
    private const val TAG = "NullSafeUtil"

    fun <R : Runnable> runSafely(runnable: R?) {
        runnable?.run()
    }

    fun allNotNull(vararg objects: Any?): Boolean {
        // With no arguments this returns true, since all holds on an empty array.
        return objects.all { it != null }
    }

    fun unbindServiceSafely(context: Context?, connection: ServiceConnection?, runnable: Runnable? = null) {
        if (context == null || connection == null) return
        // Any exception is printed and dropped, and runnable is skipped when unbindService throws.
        try {
            context.unbindService(connection)
            runSafely(runnable)
        } catch(e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 当要注销的receiver没有注册过或者已经被注销过的时候会爆IllegalArgumentException，提供一个工具方法安全注销receiver
     * @param receiver 需要被注销的receiver
     */
    fun unregisterReceiverSafely(context: Context, receiver: BroadcastReceiver?, runnable: Runnable? = null) {
        if (!allNotNull(context, receiver)) return
        // Only IllegalArgumentException is swallowed, silently; any other exception reaches the
        // caller.
        try {
            context.unregisterReceiver(receiver)
            runSafely(runnable)
        } catch (e: IllegalArgumentException) {
        }
    }

    /**
     * Returns true if the activity is null, destroyed or finishing.
     */
    fun isActivityGone(activity: Activity?): Boolean {
        return (activity == null
                || activity.isDestroyed
                || activity.isFinishing)
    }
}
