/*
 * Logs app activation and screen exposure events. reportActive works out an entry source from the
 * launching Intent. The exposure reports encode orientation as a mode string, with grid layout
 * added for the main screen only, and send the new flag as "1" or "0".
 */
package com.xiaomi.gameboosterglobal.statistics.events

import android.content.Intent
import com.xiaomi.gameboosterglobal.statistics.core.AnalyticsManager

object MainEvents {

fun reportActive(intent: Intent) {
    val source: String
    val entrance = intent.getStringExtra("gamebooster_entrance")
    // A missing or empty entrance extra falls back to sourceBounds: non-null bounds give
    // "icon_home", otherwise "others". A known entrance maps to its label, and any other value
    // maps to "others".
    source = if (entrance.isNullOrEmpty()) {
        if (intent.sourceBounds != null) "icon_home" else "others"
    } else {
        when (entrance) {
            "noti_gameadd" -> "notification_install"
            "securityCenter" -> "securityCenter"
            else -> "others"
        }
    }
    AnalyticsManager.getInstance()?.logEvent("active", mapOf("source" to source))
}

fun reportMainExposure(isVertical: Boolean, isGrid: Boolean, isNew: Boolean) {
    // Two flags give four modes; for example, isVertical false with isGrid true yields
    // "landscape_grid".
    val mode = if (isVertical) {
        if (isGrid) "vertical_grid" else "vertical"
    } else {
        if (isGrid) "landscape_grid" else "landscape"
    }
    val newStr = if (isNew) "1" else "0"
    AnalyticsManager.getInstance()?.logEvent(
            "exposure_main",
            mapOf("mode" to mode, "new" to newStr)
    )
}

fun reportSettingsExposure(isVertical: Boolean, isNew: Boolean) {
    val mode = if (isVertical) {
        "vertical"
    } else {
        "landscape"
    }
    val newStr = if (isNew) "1" else "0"
    AnalyticsManager.getInstance()?.logEvent(
            "exposure_settings",
            mapOf("mode" to mode, "new" to newStr)
    )
}

fun reportAdvanceSettingsExposure(game: String, isVertical: Boolean, isNew: Boolean) {
    val mode = if (isVertical) {
        "vertical"
    } else {
        "landscape"
    }
    val newStr = if (isNew) "1" else "0"
    AnalyticsManager.getInstance()?.logEvent(
            "exposure_advance_settings",
            mapOf("mode" to mode, "new" to newStr, "game_title" to game)
    )
}

fun reportAddGameExposure(isVertical: Boolean, isNew: Boolean) {
    val mode = if (isVertical) {
        "vertical"
    } else {
        "landscape"
    }
    val newStr = if (isNew) "1" else "0"
    AnalyticsManager.getInstance()?.logEvent(
            "exposure_add_game",
            mapOf("mode" to mode, "new" to newStr)
    )
}
}
