/*
 * Reads and writes device state through platform services: API-level checks, vendor properties
 * reached by reflection, battery, display size, SIM state, screen brightness and CPU count. Each
 * function is independent, and those taking a Context query a system service or the settings
 * provider on every call. Reflective lookups fall back to false when the vendor classes are
 * absent, and battery reading falls back to 50 percent.
 */
package com.xiaomi.gameboosterglobal.util

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Point
import android.os.BatteryManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.view.Display
import android.view.WindowManager

object SystemUtils {
    private const val defaultDimension = 3072
    /**
     * Returned as a middle value when there is no context or no usable battery data.
     */
    private const val defaultBatteryLevel = 50.0f
    /**
     * Evaluated once when the object is initialised, unlike the function-based checks below.
     */
    val isLollipopSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
    fun isNougatSupported() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
    fun isOreoSupported() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
    fun isPieSupported() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
    /**
     * Reads an integer system property through a vendor class loaded by reflection, where 1 means
     * a notch. A missing class or method prints the trace and returns false.
     */
    fun isNotchScreen(): Boolean = try {
            (Class.forName("miui.os.SystemProperties")
                .getMethod("getInt", String::class.java, Int::class.javaPrimitiveType)
                .invoke(null, "ro.miui.notch", 0) as Int) == 1
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }

    @Suppress("DEPRECATION")
    fun isForceDarkEnabled(context: Context): Boolean {
        // The setting key differs from API 28 on, and a missing setting reads as 0, meaning
        // disabled.
        return Settings.Global.getInt(context.contentResolver, if (isPieSupported()) "force_black_v2" else "force_black", 0) == 1
    }

    /**
     * Resolves the framework's status_bar_height dimension by name at runtime and returns it in
     * pixels for the current density.
     */
    fun getStatusBarHeight(context: Context): Int {
        val identifier = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return context.resources.getDimensionPixelSize(identifier)
    }

    fun getBatteryLevel(context: Context?): Float {
        if (context == null) return defaultBatteryLevel

        // API 21 and up read the capacity directly as a whole percentage.
        if (isLollipopSupported) {
            val bm = context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
            return bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY).toFloat()
        }

        // Older devices: read the sticky battery broadcast
        val batteryStatus = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        if (batteryStatus != null) {
            val level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
            val scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
            // Scales level by scale to a percentage: level 45 of scale 200 gives 22.5. A missing
            // extra gives the default.
            return if (level == -1 || scale == -1) defaultBatteryLevel else (level.toFloat() / scale.toFloat()) * 100.0f
        }
        return defaultBatteryLevel
    }

    /**
     * A null receiver returns the last sticky battery broadcast without registering anything. Any
     * of the USB, AC or wireless plug types counts as charging, while 0, meaning on battery, does
     * not.
     */
    fun isCharging(context: Context): Boolean {
        val batteryStatus = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        val chargePlug = batteryStatus!!.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1)
        return chargePlug == BatteryManager.BATTERY_PLUGGED_USB || chargePlug == BatteryManager.BATTERY_PLUGGED_AC ||
                chargePlug == BatteryManager.BATTERY_PLUGGED_WIRELESS
    }

    /**
     * Reads a static boolean flag from a vendor build class by reflection. Any failure, such as
     * the class not existing, gives false.
     */
    fun isInternationalBuild(): Boolean {
        return try {
            val field = Class.forName("miui.os.Build")
                .getField("IS_INTERNATIONAL_BUILD")
            field[null] as Boolean
        } catch (exception: java.lang.Exception) {
            false
        }
    }

    /**
     * True when at least one service matches the intent.
     */
    fun hasServiceForIntent(context: Context, intent: Intent): Boolean {
        return context.packageManager.queryIntentServices(intent, PackageManager.GET_SERVICES).isNotEmpty()
    }

    /**
     * The defaultDisplay size leaves out system decorations such as the navigation bar, unlike
     * getRealScreenWidth below.
     */
    fun getScreenWidth(context: Context): Int {
        val mWindowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = mWindowManager.defaultDisplay
        return display.width
    }

    fun getScreenHeight(context: Context): Int {
        val mWindowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = mWindowManager.defaultDisplay
        return display.height
    }

    /**
     * getRealSize fills the point with the full physical display size, including the system bars,
     * in the current orientation.
     */
    fun getRealScreenWidth(context: Context): Int {
        val mWindowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        var point = Point()
        val defaultDisplay: Display = mWindowManager.getDefaultDisplay()
        defaultDisplay.getRealSize(point)

        return point.x
    }

    fun getRealScreenHeight(context: Context): Int {
        val mWindowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        var point = Point()
        val defaultDisplay: Display = mWindowManager.getDefaultDisplay()
        defaultDisplay.getRealSize(point)

        return point.y
    }

    /**
     * Any state other than absent, including unknown, counts as inserted.
     */
    fun isSimInserted(context: Context): Boolean {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        return tm.simState != TelephonyManager.SIM_STATE_ABSENT
    }

    fun isAutoBrightnessEnabled(context: Context): Boolean {
        return getBrightnessMode(context) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC
    }

    fun enableAutoBrightness(context: Context) {
        setBrightnessMode(context, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC)
    }

    fun disableAutoBrightness(context: Context) {
        setBrightnessMode(context, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL)
    }

    /**
     * Writing Settings.System needs write-settings access, and without it putInt throws
     * SecurityException.
     */
    fun setBrightnessMode(context: Context, mode: Int) {
        val contentResolver = context.contentResolver
        Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, mode)
    }

    /**
     * Defaults to manual when the setting is missing.
     */
    fun getBrightnessMode(context: Context): Int {
        val contentResolver = context.contentResolver
        return Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL)
    }

    fun setScreenBrightness(context: Context, brightness: Int) {
        val contentResolver = context.contentResolver
        Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, brightness)
    }

    fun getScreenBrightness(context: Context): Int {
        val contentResolver = context.contentResolver
        // With no default given, a missing setting makes getInt throw
        // Settings.SettingNotFoundException.
        return Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS)
    }

    /**
     * Counts the processors available to the runtime at call time, and the count can change
     * between calls.
     */
    fun getCpuCount(): Int {
        return Runtime.getRuntime().availableProcessors()
    }
}
