/*
 * Builds the game toolbox's list of function tiles and carries out the action behind a tapped
 * tile. getFunctionItems produces the ordered ToolItem array and reads each toggle's current
 * state. The listener from createItemClickListener reports the tap, then either runs runItemAction
 * or shows the item's inactive tip, flips the check state and refreshes the adapter. runItemAction
 * dispatches on the numeric item id to the private helpers, several of which first call the host's
 * exit callback and then do their work in a delayed Handler post. BoosterPrefs holds the shared
 * state: the do-not-disturb flag, the saved brightness, the hang-up confirmation and the current
 * game package.
 */
package com.xiaomi.gameboosterglobal.toolbox

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Handler
import android.os.Looper
import android.os.UserHandle
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.FrameLayout
import android.widget.Toast

import com.xiaomi.gameboosterglobal.R
import com.xiaomi.gameboosterglobal.common.storage.prefs.BoosterPrefs
import com.xiaomi.gameboosterglobal.setting.ui.GameSettingsCopyActivity
import com.xiaomi.gameboosterglobal.statistics.events.ToolBoxEvents
import com.xiaomi.gameboosterglobal.toolbox.control.ToolBoxHost
import com.xiaomi.gameboosterglobal.toolbox.facility.HangUpAlterView
import com.xiaomi.gameboosterglobal.toolbox.facility.RecommendedApps
import com.xiaomi.gameboosterglobal.toolbox.network.NetworkManagerCompat
import com.xiaomi.gameboosterglobal.util.AppUtils
import com.xiaomi.gameboosterglobal.util.FeatureSwitch
import com.xiaomi.gameboosterglobal.util.FreeformUtil
import com.xiaomi.gameboosterglobal.util.GameCenterUtils
import com.xiaomi.gameboosterglobal.util.GameLog
import com.xiaomi.gameboosterglobal.util.PackageCleaner
import com.xiaomi.gameboosterglobal.util.SystemUtils
import com.xiaomi.gameboosterglobal.util.ToastUtil
import com.xiaomi.gameboosterglobal.util.WifiUtil

import miui.securityspace.CrossUserUtils

import org.apache.commons.lang3.StringUtils

import kotlin.math.absoluteValue

object GameBoxFunctionUtils {
    private const val TAG = "GameBoxFunctionUtils"
    // Statistics keys, indexed by the item id
    private val FUNCTION_KEYS: Array<String> = arrayOf("moblie_data", "wifi", "onekeyclean", "screenshot", "record", "dnd", "hangup", "advance_setting", "free_mode_app", "auto_brightness")
    private const val SCREENSHOT_ACTION = "android.intent.action.CAPTURE_SCREENSHOT"

    /**
     * Chooses the action by item.id, so ids must match the ones given in getFunctionItems; an id
     * outside 0..9 does nothing. Ids 2, 3, 4, 7 and 8 call the exit callback before acting. Ids 0
     * and 9 receive the inverse of isChecked because the click listener flips isChecked only after
     * this call returns; for example, mobile data with isChecked false calls setMobileData(true).
     */
    private fun runItemAction(item: ToolItem, context: Context, view: View, host: ToolBoxHost?) {
        when (item.id) {
            0 -> setMobileData(context, !item.isChecked)
            1 -> {
                toggleWifi(context, view)
                GameLog.logInfo(TAG, "WIFI")
            }
            2 -> {
                host?.getExitCallback()?.run()
                cleanMemory(context)
                GameLog.logInfo(TAG, "ONE_KEY_CLEAN")
            }
            3 -> {
                host?.getExitCallback()?.run()
                takeScreenshot(context)
                GameLog.logInfo(TAG, "SCREENSHOT")
            }
            4 -> {
                host?.getExitCallback()?.run()
                startScreenRecord(context)
                GameLog.logInfo(TAG, "RECORD")
            }
            5 -> {
                toggleDnd(context)
                GameLog.logInfo(TAG, "DND")
            }
            6 -> {
                hangUp(context, host)
                GameLog.logInfo(TAG, "HANGUP")
            }
            7 -> {
                host?.getExitCallback()?.run()
                item.title?.let { openGameSettings(context, it,
                        host) }
                GameLog.logInfo(TAG, "HANGUP")
            }
            8 -> {
                host?.getExitCallback()?.run()
                // For id 8, packageName is the app to launch in free-form mode.
                item.packageName?.let { FreeformUtil.launchApp(context, it) }
                GameLog.logInfo(TAG, "FREE_MODE_APP")
            }
            9 -> {
                setAutoBrightness(context, !item.isChecked)
                GameLog.logInfo(TAG, "HANGUP")
            }
        }
    }

    private fun setMobileData(context: Context, enable: Boolean) {
        // The toast names the requested state and is shown before the change is applied.
        ToastUtil.showToast(context, if (enable) R.string.gb_func_moblie_data_open else R.string.gb_func_moblie_data_close)
        NetworkManagerCompat.getInstance(context).setMobileDataEnabled(enable)
    }

    /**
     * Gives the initial checked state of the mobile-data tile in getFunctionItems.
     */
    fun isMobileDataOn(context: Context): Boolean {
        return NetworkManagerCompat.getInstance(context).isMobileDataEnabled()
    }

    private fun toggleWifi(context: Context, view: View) {
        val enabled = WifiUtil.isWifiEnabled(context)
        WifiUtil.setWifiEnabled(context, !enabled)
        // The toast reflects the state read before toggling: Wi-Fi that was on shows the "close"
        // message.
        ToastUtil.showToast(context, if (enabled) R.string.gamebox_func_wlan_close else R.string.gamebox_func_wlan_open)
    }

    private fun startScreenRecord(context: Context) {
        // The trailing run is Kotlin's scope function, not Runnable.run, so the recorder intent is
        // not sent here; inside that block this is the Runnable.
        Runnable {
            val intent = Intent()
            intent.action = "miui.intent.screenrecorder.RECORDER_SERVICE"
            intent.setPackage("com.miui.screenrecorder")
            intent.putExtra("is_start_immediately", true)
            when {
                SystemUtils.hasServiceForIntent(context, intent) -> context.startService(intent)
                else -> {
                    ToastUtil.showToast(context, R.string.screenrecord_not_find)
                    GameLog.logInfo(TAG, "startRecord_fail")
                }
            }
        }.run {
            val delay = context.resources.getInteger(R.integer.game_box_anim_duration)
            // Posts the Runnable to the main looper after game_box_anim_duration milliseconds. If
            // no service matches the intent, a toast is shown and the failure is logged instead.
            Handler(Looper.getMainLooper()).postDelayed(this, delay.toLong())
        }
    }

    private fun cleanMemory(context: Context) {
        val handler = Handler()
        Toast.makeText(context, context.getString(R.string.do_clean), Toast.LENGTH_SHORT).show()
        // availMem is in bytes, so dividing by 1048576 gives mebibytes.
        val availBefore = queryAvailMemory(context).absoluteValue / 1048576
        PackageCleaner.clean(context, context.packageName)
        // The second reading is taken 1500 ms after the clean starts.
        handler.postDelayed({
            // Reports the absolute difference of the two readings, so the result is never
            // negative: 2048 MiB before and 2560 MiB after gives 512.
            val released = (availBefore.toInt() - (queryAvailMemory(context).absoluteValue / 1048576).toInt()).absoluteValue
            ToastUtil.showToastText(context, context.getString(R.string.release_meminfo, released.absoluteValue))
        }, 1500L)
    }

    private fun queryAvailMemory(context: Context): Long {
        // Fills a MemoryInfo from ActivityManager and returns its availMem.
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        return when (activityManager != null) {
            true -> {
                val mi = ActivityManager.MemoryInfo()
                activityManager.getMemoryInfo(mi)
                mi.availMem
            }
            false -> 1073741824L
        }
    }

    fun getScreenshotAction(): String {
        return SCREENSHOT_ACTION
    }

    private fun takeScreenshot(context: Context) {
        // The broadcast is sent 400 ms after the call, which follows the exit callback run by
        // runItemAction.
        Handler().postDelayed({
            // If createUserHandle returns null, no screenshot broadcast is sent. The inner run is
            // the scope function, with this as the Intent.
            createUserHandle(getCurrentUserId())?.let { handle ->
                Intent(getScreenshotAction()).run {
                    context.sendBroadcastAsUser(this, handle)
                }
            }
        }, 400L)
    }

    /**
     * Supplies the user id that takeScreenshot turns into a UserHandle.
     */
    fun getCurrentUserId(): Int {
        return CrossUserUtils.getCurrentUserId()
    }

    // The UserHandle(int) constructor is hidden, so it is reached by reflection
    fun createUserHandle(userId: Int): UserHandle? {
        return try {
            // Looks up the constructor that takes a primitive int, so the boxed Integer type would
            // not match. Any exception is logged and null is returned.
            Class.forName("android.os.UserHandle").getConstructor(*arrayOf(Int::class.javaPrimitiveType!!)).newInstance(userId) as UserHandle
        } catch (e: Exception) {
            GameLog.logError(TAG, e)
            null
        }
    }

    private fun toggleDnd(context: Context) {
        // The prefs flag is the source of truth: if it was true, the toast says closed, the flag
        // becomes false and the broadcast carries 0; if it was false, the toast says open, the
        // flag becomes true and the broadcast carries 1.
        val enabled = BoosterPrefs.isAntiMassageEnabled()
        ToastUtil.showToast(context, if (enabled) R.string.gb_func_dnd_close else R.string.gb_func_dnd_open)
        BoosterPrefs.setAntiMassageEnabled(!enabled)
        val intent = Intent("anti_msg_action")
        intent.putExtra("anti_msg_operation_key", if (enabled) 0 else 1)
        context.sendBroadcast(intent)
    }

    private fun setAutoBrightness(context: Context, enable: Boolean) {
        ToastUtil.showToast(context, if (enable) R.string.gb_func_auto_brightness_open else R.string.gb_func_auto_brightness_close)
        when (enable) {
            true -> {
                // Before auto brightness is switched on, the current manual brightness is saved so
                // it can be restored later.
                BoosterPrefs.setBrightnessValue(SystemUtils.getScreenBrightness(context))
                SystemUtils.enableAutoBrightness(context)
            }
            // Turning auto brightness off restores the saved value only if auto brightness is
            // currently on; otherwise nothing changes.
            false -> if (SystemUtils.isAutoBrightnessEnabled(context)) {
                SystemUtils.disableAutoBrightness(context)
                SystemUtils.setScreenBrightness(context, BoosterPrefs.getBrightnessValue())
            }
        }
    }

    private fun hangUp(context: Context, host: ToolBoxHost?) {
        // Registers the current game package with GameCenterUtils; a null or empty package is
        // logged and skipped.
        val runnable = Runnable {
            val pkg = BoosterPrefs.getCurrentBoosterPkg()
            when (StringUtils.isNotEmpty(pkg)) {
                true -> GameCenterUtils.registerGameApp(pkg, context)
                false -> GameLog.logError(TAG, "empty boosting game package name")
            }
        }
        // Until the user has confirmed once, a HangUpAlterView is shown over the toolbox panel.
        // Its confirm action registers the game, stores the confirmation and exits, so later taps
        // take the else branch directly.
        if (!BoosterPrefs.isGameBoosterHangupOk(false)) {
            if (host == null) {
                GameLog.logError(TAG, "param wrong")
            } else {
                val layout = host.getToolBoxPanel()
                // The panel must exist and be attached to a parent; otherwise the tap is only
                // logged.
                if (layout == null || layout.parent == null) {
                    GameLog.logError(TAG, "param wrong")
                } else {
                    val view = HangUpAlterView(context).setConfirmAction(Runnable {
                        runnable.run()
                        BoosterPrefs.setGameBoosterHangupOk(true)
                        host.getExitCallback()?.run()
                    })
                    val isLandscape = ToastUtil.isLandscape(context)
                    val layoutParams = FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
                    if(isLandscape) {
                        // In landscape the panel width is set to the screen height.
                        view.setPanelWidth(SystemUtils.getScreenHeight(context))
                    }
                    view.startEnterAnimation()
                    layout.addView(view,layoutParams)
                }
            }
        } else {
            // After a confirmed hang-up, the exit callback runs before the game is registered.
            host?.getExitCallback()?.run()
            runnable.run()
        }
       }

    private fun openGameSettings(context: Context, pkg: String, host: ToolBoxHost?) {
        // The screen opens in the game's orientation: 6 (sensor landscape) when the host reports
        // a landscape screen, and 1 (portrait) otherwise.
        val orientation = if (host?.isPortrait() == false) ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // With no host, host?.isPortrait() is null, which is not false, so portrait is chosen.
        GameSettingsCopyActivity.launch(context, pkg, AppUtils.getAppLabel(context, pkg), orientation)
    }

    /**
     * Returns the tiles in display order, which need not follow the id order. FeatureSwitch
     * selects auto brightness (id 9) when it is off and advanced settings (id 7) when it is on.
     * recommendedItems must have at least two entries because indexes 0 and 1 are read.
     */
    fun getFunctionItems(appCtx: Context): Array<ToolItem> {
        val recommendedItems = RecommendedApps.getRecommendedApps(appCtx)
        return arrayOf(
                ToolItem(
                        0,
                        R.drawable.gamebox_mobile_data_button_actived,
                        isMobileDataOn(appCtx),
                        isActive = SystemUtils.isSimInserted(appCtx),
                        disabledIcon = R.drawable.gamebox_mobile_data_disable,
                        inactiveTipStr = R.string.gamebox_function_inactive_mobile_data,
                        textRes = R.string.gb_tb_text_mobile_data
                ),
                ToolItem(1, R.drawable.gamebox_wifi_button, WifiUtil.isWifiEnabled(appCtx),
                        textRes = R.string.gb_tb_text_wifi
                ),
                ToolItem(
                        5,
                        R.drawable.gamebox_dnd_button,
                        BoosterPrefs.isAntiMassageEnabled(),
                        inactiveTipStr = R.string.gamebox_function_inactive_dnd,
                        textRes = R.string.gb_tb_text_dnd
                ),
                if (!FeatureSwitch.isEnabled()) {
                    ToolItem(
                            9,
                            R.drawable.gamebox_auto_brightness_button,
                            SystemUtils.isAutoBrightnessEnabled(appCtx),
                            textRes = R.string.gb_tb_text_auto_brightness
                    )
                } else {
                    // title carries the current game package, which runItemAction passes to
                    // openGameSettings for id 7. A null title opens nothing.
                    ToolItem(
                            7,
                            R.drawable.gamebox_advance_settings_button,
                            title = BoosterPrefs.getCurrentBoosterPkg(),
                            textRes = R.string.gb_tb_text_advance_setting
                    )
                },
                ToolItem(
                        6,
                        R.drawable.gamebox_hangup_button,
                        isActive = SystemUtils.isPieSupported(),
                        disabledIcon = R.drawable.gamebox_hangup_disabled,
                        inactiveTipStr = R.string.gamebox_function_inactive_hang_up,
                textRes = R.string.gb_tb_text_hangup
                        ),
                recommendedItems[0],
                recommendedItems[1],
                ToolItem(
                        4,
                        R.drawable.gamebox_screenrecord_button,
                        textRes = R.string.gb_tb_text_record
                ),
                ToolItem(
                        3,
                        R.drawable.gamebox_screenshot_button,
                        textRes = R.string.gb_tb_text_screenshot
                ),
                ToolItem(
                        2,
                        R.drawable.gamebox_accelerate_button,
                        textRes = R.string.gb_tb_text_onekeyclean
                )
        )
    }

    /**
     * The listener keeps appCtx, the adapter and host, and uses them on every tap.
     */
    fun createItemClickListener(appCtx: Context, gameBoxAdapter: BaseAdapter, host: ToolBoxHost): AdapterView.OnItemClickListener {
        return object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                val tool = (parent.getItemAtPosition(position) as ToolItem)
                // tool.id is used as an index into FUNCTION_KEYS, so it must be within 0..9; for
                // example, id 5 reports "dnd".
                ToolBoxEvents.reportFunctionClick(FUNCTION_KEYS[tool.id])
                // For id 8 the title is reported only when present. An inactive item reports
                // "unavailable" instead.
                if (tool.id == 8) {
                    tool.title?.let {
                        ToolBoxEvents.reportFreeModeApp(
                                when (tool.isActive) {
                                    false -> "unavailable"
                                    true -> it
                                }
                        )
                    }
                }
                // Only active items run their action; an inactive item shows its tip and keeps its
                // check state.
                when (tool.isActive) {
                    true -> {
                        runItemAction(tool, appCtx, view, host)
                        // Ids 8 and 6 keep isChecked unchanged after the action; every other
                        // active item flips it.
                        if (tool.id != 8
                                && tool.id != 6) {
                            tool.isChecked = !tool.isChecked
                        }
                    }
                    false -> showItemTip(appCtx, tool)
                }
                // Runs for every tap, active or not, so the grid redraws with the updated check
                // state.
                gameBoxAdapter.notifyDataSetChanged()
            }
        }
    }

    private fun showItemTip(context: Context, item: ToolItem) {
        // Items other than id 8 show inactiveTipStr, and nothing is shown when it is null. An id 8
        // item with no appNameRes shows nothing either.
        if (item.id != 8) {
            item.inactiveTipStr?.let { ToastUtil.showToast(context, it) }
        } else {
            // For id 8 the tip names the app as its cell does, formatted with the current
            // configuration locale.
            item.appNameRes?.let {
                ToastUtil.showToastText(context,
                        String.format(context.resources.configuration.locale,
                                context.getString(R.string.gb_inactive_free_mode_app_format),
                                context.getString(it)))
            }
        }
    }
}
