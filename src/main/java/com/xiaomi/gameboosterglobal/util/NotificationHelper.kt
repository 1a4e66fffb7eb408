/*
 * Posts the games-added notification, which opens the main screen through an implicit action
 * intent. showAddGameNotification builds the plural title and the summary. showNotification then
 * registers the shared channel, asks buildNotification for the Notification, applies optional
 * platform extras through reflection and posts it. Only showAddGameNotification is public, so
 * every post here uses showNotification's defaults: no floating or delete intent, no action
 * button, and high rather than max importance.
 */
package com.xiaomi.gameboosterglobal.util

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import com.xiaomi.gameboosterglobal.R

object NotificationHelper {
    fun showAddGameNotification(context: Context, gameSize: Int) {
        // gameSize is passed twice, first to pick the plural form and then as the format argument,
        // so 3 selects the plural wording with 3 filled in.
        val title = context.resources.getQuantityString(
            R.plurals.gbg_add_game_notification_title,
            gameSize, gameSize
        )
        val content = context.getString(R.string.gbg_add_game_notification_summary)
        // The fixed id means a later call replaces the previous notification instead of stacking a
        // new one.
        showNotification(
            context,
            10002,
            title,
            content,
            createLaunchPendingIntent(context)
        )
    }

    private fun showNotification(
        context: Context,
        id: Int,
        title: String,
        content: String,
        contentIntent: PendingIntent,
        floatIntent: PendingIntent? = null,
        deleteIntent: PendingIntent? = null,
        showButton: Boolean = false,
        isHigher: Boolean = false,
        notifyFinalFlag: Int = Notification.FLAG_AUTO_CANCEL
    ) {
        // When the service is unavailable the method returns without posting anything.
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
        if (nm == null) {
            return
        }

        // 8.0以上需要用一个channel来标识通知
        val importance = if (isHigher) NotificationManager.IMPORTANCE_MAX else NotificationManager.IMPORTANCE_HIGH
        val appName = context.resources.getString(R.string.gbg_app_name)
        // This channel id string must equal the one passed to newBuilder in buildNotification, or
        // the notification would target a channel that was never created.
        NotificationChannelHelper.createChannel(nm, "com.xiaomi.gameboosterglobal", appName, importance)

        // 生成Notification
        val notification = buildNotification(
            context,
            title,
            content,
            contentIntent,
            deleteIntent,
            true,
            showButton,
            isHigher,
            notifyFinalFlag
        )

        // Reads the extraNotification field and calls setCustomizedIcon(true) on it, plus
        // setExitFloatingIntent only when floatIntent is given. If the field or either method is
        // missing, the exception is logged and the notification is still posted below.
        try {
            val extraNotification: Any = ReflectUtils.getField(notification, "extraNotification")
            ReflectUtils.invokeMethod(
                extraNotification,
                "setCustomizedIcon",
                arrayOf<Class<*>>(Boolean::class.java),
                true
            )
            floatIntent?.let {
                ReflectUtils.invokeMethod(
                    extraNotification,
                    "setExitFloatingIntent",
                    arrayOf<Class<*>>(PendingIntent::class.java),
                    it
                )
            }
        } catch (e: java.lang.Exception) {
            GameLog.logErrorWithThrowable("NotificationHelper", "showFloatNotification get extraNotification failed!", e)
        }

        // 通知用户
        nm.notify(id, notification)
    }

    private fun buildNotification(
        context: Context,
        title: String,
        content: String,
        contentIntent: PendingIntent,
        deleteIntent: PendingIntent?,
        showSwitch: Boolean,
        showButton: Boolean,
        isHigher: Boolean,
        notifyFinalFlag: Int
    ): Notification {
        val previewIcon = BitmapFactory.decodeResource(context.resources, R.drawable.gbg_ic_launcher)

        // 新建Notification并设置属性
        val builder = NotificationChannelHelper.newBuilder(context, "com.xiaomi.gameboosterglobal").apply {
            setContentTitle(title)
            setContentText(content)
            setContentIntent(contentIntent)
            setSmallIcon(R.drawable.gbg_ic_notification)
            setLargeIcon(previewIcon)
            // isHigher mirrors the channel importance chosen in showNotification: max priority
            // goes with IMPORTANCE_MAX, high priority otherwise.
            if (isHigher) {
                setPriority(Notification.PRIORITY_MAX)
            } else {
                setPriority(Notification.PRIORITY_HIGH)
            }
            setWhen(System.currentTimeMillis())
            // 添加快捷操作按钮
            if (showButton) {
                // The action reuses contentIntent, so the button opens the same target as tapping
                // the notification body.
                addAction(R.drawable.gbg_ic_launcher, context.getString(R.string.gbg_boost_immediately), contentIntent)
            }
            val extras = Bundle().apply {
                // The extras flag is true only when SystemUtils.isInternationalBuild() returns
                // false.
                putBoolean("miui.showAction", !SystemUtils.isInternationalBuild())
            }
            setExtras(extras)
        }

        // 设置点击通知时动作为自动删除
        if (showSwitch) {
            builder.setAutoCancel(true)
        } else {
            builder.setOngoing(true)
        }
        if (deleteIntent != null) {
            builder.setDeleteIntent(deleteIntent)
        }
        val result = builder.build()
        // The ticker joins title and content with a colon, so title A and content B give "A:B".
        result.tickerText = "$title:$content"
        // Plain assignment replaces every flag the builder set, including those from setAutoCancel
        // or setOngoing. With the default FLAG_AUTO_CANCEL the notification clears on tap whatever
        // showSwitch was.
        result.flags = notifyFinalFlag
        return result
    }

    private fun createLaunchPendingIntent(context: Context): PendingIntent {
        // The intent names only an action and no component, so whichever activity declares this
        // action handles the launch.
        val intent = Intent().apply {
            action = "com.xiaomi.gameboosterglobal.action.ACCESS_MAIN_ACTIVITY"
            putExtra("gamebooster_entrance", "noti_gameadd")
        }
        // Request code 0 with FLAG_UPDATE_CURRENT makes repeat calls share one PendingIntent whose
        // extras are refreshed, rather than creating new ones.
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }
}
