/*
 * Logs settings toggles and advanced-settings actions. Each toggle report has its own event name
 * and sends status "1" for on and "0" for off. The advance reports send a bare event name through
 * onEvent with no parameters. Every call is dropped when the analytics singleton is null.
 */
package com.xiaomi.gameboosterglobal.statistics.events

import com.xiaomi.gameboosterglobal.statistics.core.AnalyticsManager

object SettingsEvents {

fun reportGameModeSetting(isOn: Boolean) {
    // Status is sent as a string flag, so isOn false sends status "0".
    val status = if (isOn) "1" else "0"
    AnalyticsManager.getInstance()?.logEvent(
            "settings_game_mode",
            mapOf("status" to status)
    )
}

fun reportToolboxSetting(isOn: Boolean) {
    val status = if (isOn) "1" else "0"
    AnalyticsManager.getInstance()?.logEvent(
            "settings_toolbox",
            mapOf("status" to status)
    )
}

fun reportDndSetting(isOn: Boolean) {
    val status = if (isOn) "1" else "0"
    AnalyticsManager.getInstance()?.logEvent(
            "settings_dnd",
            mapOf("status" to status)
    )
}

fun reportDndCallSetting(isOn: Boolean) {
    val status = if (isOn) "1" else "0"
    AnalyticsManager.getInstance()?.logEvent(
            "settings_dnd_call",
            mapOf("status" to status)
    )
}

fun reportDndDisplaySetting(isOn: Boolean) {
    val status = if (isOn) "1" else "0"
    AnalyticsManager.getInstance()?.logEvent(
            "settings_dnd_display",
            mapOf("status" to status)
    )
}

fun reportDndGestureSetting(isOn: Boolean) {
    val status = if (isOn) "1" else "0"
    AnalyticsManager.getInstance()?.logEvent(
            "settings_dnd_gesture",
            mapOf("status" to status)
    )
}

fun reportAdvanceClick() {
    // Uses onEvent with no parameter map, unlike the toggle reports above, which use logEvent.
    AnalyticsManager.getInstance()?.onEvent("settings_advance_click")
}

fun reportAdvanceTouchModified() {
    AnalyticsManager.getInstance()?.onEvent("advance_touch_modified")
}

fun reportAdvanceDisplayModified() {
    AnalyticsManager.getInstance()?.onEvent("advance_display_modified")
}

fun reportAdvanceRestore() {
    AnalyticsManager.getInstance()?.onEvent("advance_restore")
}
}
