/*
 * Creates silent notification channels and returns a Notification.Builder suited to the running
 * platform level. createChannel does nothing unless SystemUtils.isOreoSupported() is true.
 * Otherwise it builds a channel with no sound and a zero-length vibration pattern, then registers
 * it. newBuilder passes the channel id only on that same branch, so callers must create the
 * channel with the same id before posting, as NotificationHelper does.
 */
package com.xiaomi.gameboosterglobal.util

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context

object NotificationChannelHelper {
    fun createChannel(
        notificationManager: NotificationManager,
        channelId: String,
        channelName: String,
        importance: Int
    ) {
        if (!SystemUtils.isOreoSupported()) {
            return
        }

        // Known importance constants pass through unchanged; any other value, for example 42,
        // falls back to IMPORTANCE_DEFAULT.
        val importanceAndroid: Int = if (SystemUtils.isOreoSupported()) {
            when (importance) {
                NotificationManager.IMPORTANCE_NONE -> android.app.NotificationManager.IMPORTANCE_NONE
                NotificationManager.IMPORTANCE_MIN -> android.app.NotificationManager.IMPORTANCE_MIN
                NotificationManager.IMPORTANCE_LOW -> android.app.NotificationManager.IMPORTANCE_LOW
                NotificationManager.IMPORTANCE_DEFAULT -> android.app.NotificationManager.IMPORTANCE_DEFAULT
                NotificationManager.IMPORTANCE_HIGH -> android.app.NotificationManager.IMPORTANCE_HIGH
                NotificationManager.IMPORTANCE_MAX -> android.app.NotificationManager.IMPORTANCE_MAX
                else -> android.app.NotificationManager.IMPORTANCE_DEFAULT
            }
        } else {
            0
        }
        val channel = NotificationChannel(channelId, channelName, importanceAndroid)
        //设置通知提示音
        channel.setSound(null, null)
        // Together with the null sound above, a pattern holding only a 0 ms entry gives the
        // channel nothing to play or vibrate.
        channel.setVibrationPattern(longArrayOf(0))

        // Called before every post; registering an id that already exists does not add a second
        // channel.
        notificationManager.createNotificationChannel(channel)
    }

    fun newBuilder(context: Context, channelId: String): Notification.Builder {
        return if (SystemUtils.isOreoSupported()) {
            Notification.Builder(context, channelId)
        } else {
            Notification.Builder(context)
        }
    }
}
