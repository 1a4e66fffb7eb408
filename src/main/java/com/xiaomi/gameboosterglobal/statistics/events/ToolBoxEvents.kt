/*
 * Logs toolbox analytics. Open, close and expand are sent as bare onEvent names, while function
 * clicks and free-mode app launches carry one string parameter each. Nothing is sent when the
 * analytics singleton is null.
 */
package com.xiaomi.gameboosterglobal.statistics.events

import com.xiaomi.gameboosterglobal.statistics.core.AnalyticsManager

object ToolBoxEvents {

//打开时
fun reportOpen() {
    AnalyticsManager.getInstance()?.onEvent("tool_box_open")
}

//关闭时
fun reportClose() {
    AnalyticsManager.getInstance()?.onEvent("tool_box_close")
}

//展开时
fun reportExpanded() {
    AnalyticsManager.getInstance()?.onEvent("tool_box_expanded")
}

//点击开关
fun reportFunctionClick(function: String) {
    AnalyticsManager.getInstance()?.logEvent(
            "tool_box_click",
            mapOf("function" to function)
    )
}

//自由模式下启动应用
fun reportFreeModeApp(appName: String) {
    // The key here is camel-case appName, unlike the snake-case keys used by the other reports.
    AnalyticsManager.getInstance()?.logEvent(
            "tool_box_free_mode_app",
            mapOf("appName" to appName)
    )
}
}
