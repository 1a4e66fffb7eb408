/*
 * Runs the anti-disturb mode during a game. While on, it sets a per-user secure flag and adds its
 * accessibility service to the enabled list; when off, it clears the flag, removes the service and
 * lifts any status-bar disable. start and stop must be paired, since start always registers the
 * command receiver and stop always unregisters it. The battery receiver, registered only when
 * enabled, watches for the level dropping to 5 percent without charging. It then re-enables the
 * status bar at once and again three seconds later through delayedCheck. A signature-protected
 * broadcast can switch the mode on or off while the controller is started.
 */
package com.xiaomi.gameboosterglobal.gbgservices

import android.app.StatusBarManager
import android.content.BroadcastReceiver
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.provider.Settings
import com.xiaomi.gameboosterglobal.common.storage.prefs.BoosterPrefs
import com.xiaomi.gameboosterglobal.gbgservices.antimsg.AntiMsgAccessibilityService
import com.xiaomi.gameboosterglobal.service.GameBoosterServiceManager
import com.xiaomi.gameboosterglobal.util.GameLog
import com.xiaomi.gameboosterglobal.util.ReflectUtils
import com.xiaomi.gameboosterglobal.util.SystemUtils
import com.xiaomi.gameboosterglobal.util.UserHandleHelper

class AntiMsgController(private val context: Context, private val manager: GameBoosterServiceManager) : FeatureService() {
    /**
     * True between start and stop whether or not the mode is enabled; delayedCheck uses it to skip
     * the retry once stopped.
     */
    private var active = false

    /**
     * Holds the previous percentage; starting at 0 means the first broadcast never counts as a
     * crossing, even when the battery is already at 5 or below.
     */
    private var batteryLevel = 0
    /**
     * Keeps batteryReceiver from being registered twice across repeated starts, or unregistered
     * when it never was.
     */
    private var receiverRegistered = false
    private var enabled = false

    /**
     * Second unblock pass, three seconds after the low-battery crossing, run only if the mode is
     * still active.
     */
    private val delayedCheck = Runnable {
        if (active) {
            enableStatusBar(context)
        }
    }

    private val antiMsgReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            GameLog.logDebug(TAG, "antiMsgReceiver intent.action:" + intent.action)
            if ("anti_msg_action" != intent.action) {
                return
            }
            // A missing extra defaults to -1 and is only logged; 0 switches off and 1 switches on,
            // without touching active or the receivers.
            when (intent.getIntExtra("anti_msg_operation_key", -1)) {
                0 -> switchOff(context)
                1 -> switchOn(context)
                else -> GameLog.logError(TAG, "invalid param")
            }
        }
    }

    private val batteryReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (Intent.ACTION_BATTERY_CHANGED == action) {
                val level: Int = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
                val scale: Int = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
                // Example: level 4 of scale 100 gives 4, and with a previous reading of 6 while
                // not charging this is the crossing. Integer division truncates, so 55 of 1000
                // gives 5.
                val newPercent = level * 100 / scale
                val isCharging = SystemUtils.isCharging(context)
                if (!isCharging && newPercent <= 5 && batteryLevel > 5) {
                    enableStatusBar(context)
                    manager.handler.postDelayed(delayedCheck, 3000)
                }
                // Updated after the check, so the unblock fires once per drop past 5 rather than
                // on every later broadcast.
                batteryLevel = newPercent
                GameLog.logInfo(TAG, "level:$level scale$scale newPercent$newPercent")
            }
        }
    }

    fun isActive() = active

    fun setEnabled(enable: Boolean) {
        enabled = enable
    }

    override fun restore() {
        setEnabled(BoosterPrefs.isAntiMassageEnabled())
    }

    override fun start() {
        GameLog.logInfo(TAG, "mIsAntiMsg...open, status: $enabled")
        active = true
        // When disabled, only active and the command receiver are set up, so a broadcast can still
        // switch the mode on later.
        if (enabled) {
            if (!receiverRegistered) {
                receiverRegistered = true
                val intentFilter = IntentFilter()
                intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED)
                context.registerReceiver(batteryReceiver, intentFilter)
            }
            switchOn(context)
        }
        // Only a sender holding the app's signature permission, the toolbox, reaches it.
        context.registerReceiver(antiMsgReceiver, IntentFilter("anti_msg_action"), ANTI_MSG_PERMISSION, null)
    }

    override fun stop() {
        GameLog.logInfo(TAG, "mIsAntiMsg...close")
        active = false
        if (receiverRegistered) {
            receiverRegistered = false
            context.unregisterReceiver(batteryReceiver)
        }
        // Runs even when the mode was never enabled, so the flag and the service entry are cleared
        // unconditionally.
        switchOff(context)
        context.unregisterReceiver(antiMsgReceiver)
    }

    override fun isSupported(): Boolean {
        return true
    }

    companion object {
        private val TAG = "AntiMsgService"
        private const val ANTI_MSG_PERMISSION = "com.xiaomi.gameboosterglobal.permission.ANTI_MSG"

        /**
         * Public so callers can reset the mode without an instance; the status bar is re-enabled
         * before the flag is cleared.
         */
        fun switchOff(context: Context) {
            GameLog.logInfo(TAG, "switchOffAntiMsg")
            enableStatusBar(context)
            // 关闭防打扰标志
            setNotificationSetting(context, false)
            disableAccessibilityService(context, AntiMsgAccessibilityService::class.java)
        }

        private fun switchOn(context: Context) {
            GameLog.logInfo(TAG, "switchOnAntiMsg")
            // 开启防打扰标志
            setNotificationSetting(context, true)
            enableAccessibilityService(context, AntiMsgAccessibilityService::class.java)
        }

        private fun enableStatusBar(context: Context) {
            val statusBarManager = context.getSystemService("statusbar") as StatusBarManager
            statusBarManager.disable(StatusBarManager.DISABLE_NONE)
        }

        /**
         * 通过反射调用Settings.Secure.putIntForUser写入"gb_notification"
         */
        private fun setNotificationSetting(context: Context, enabled: Boolean) {
            try {
                // Matches the signature (ContentResolver, String, int, int); both int slots need
                // the primitive class, or the reflective lookup finds no method.
                val argsClass = arrayOf<Class<*>>(ContentResolver::class.java, String::class.java, Int::class.javaPrimitiveType!!, Int::class.javaPrimitiveType!!)
                val args = arrayOf(context.contentResolver, "gb_notification", if (enabled) 1 else 0, UserHandleHelper.currentUserId)
                ReflectUtils.invokeMethod(Settings.Secure::class.java, "putIntForUser", argsClass, args)
            } catch (e: Exception) {
                GameLog.logErrorWithThrowable(TAG, "Settings.Secure putIntForUser failed!", e)
            }
        }

        private fun enableAccessibilityService(context: Context, serviceClass: Class<*>) {
            try {
                val contentResolver = context.contentResolver
                val enabledServices = Settings.Secure.getString(contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES)
                // Entries use the component form package/fully.qualified.Class, and the list joins
                // them with colons.
                val service = context.packageName + "/" + serviceClass.canonicalName
                if (enabledServices == null || !enabledServices.contains(service)) {
                    val newValue = if (enabledServices == null) {
                        service
                    } else {
                        enabledServices + ":" + service
                    }
                    Settings.Secure.putString(contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, newValue)
                }
                // The global accessibility switch is set on even when the entry was already
                // present.
                Settings.Secure.putInt(contentResolver, Settings.Secure.ACCESSIBILITY_ENABLED, 1)
            } catch (e: Exception) {
                GameLog.logErrorWithThrowable(TAG, "failed to enable accessibility", e)
            }
        }

        private fun disableAccessibilityService(context: Context, serviceClass: Class<*>) {
            try {
                val contentResolver = context.contentResolver
                val enabledServices = Settings.Secure.getString(contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES)
                val service = context.packageName + "/" + serviceClass.canonicalName
                if (enabledServices != null && enabledServices.contains(service)) {
                    // Example: 'x/A:pkg/S' loses ':pkg/S' and 'pkg/S:x/A' loses 'pkg/S:', both
                    // leaving 'x/A', while a list holding only the entry becomes empty.
                    // ACCESSIBILITY_ENABLED is left unchanged.
                    val replace = if (service == enabledServices) {
                        enabledServices.replace(service, "")
                    } else {
                        enabledServices.replace(":$service", "").replace("$service:", "")
                    }
                    Settings.Secure.putString(contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, replace)
                }
            } catch (e: Exception) {
                GameLog.logErrorWithThrowable(TAG, "failed to enable accessibility", e)
            }
        }
    }
}
