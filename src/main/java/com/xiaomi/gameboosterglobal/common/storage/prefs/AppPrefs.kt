/*
 * Keeps this app's own UI flags and a daily mute-banner stamp in the local "gbg_app"
 * SharedPreferences file through the LocalPrefs helpers. When a key is absent, the getters read
 * portrait orientation, list rather than grid style, first launch still pending and no badge
 * shown. The mute banner works as a pair: updateMuteBannerDate stores today's date string, and
 * isMuteBannerExpired compares today's string against it.
 */
package com.xiaomi.gameboosterglobal.common.storage.prefs

import com.xiaomi.gameboosterglobal.util.AppUtils
import java.text.SimpleDateFormat
import java.util.Date

object AppPrefs : LocalPrefs() {

    override fun getPrefName(): String {
        return "gbg_app"
    }

    fun isOrientationPortrait(): Boolean = getBoolean("user_config_is_orientation_portrait", true)

    fun setOrientationPortrait(value: Boolean) {
        putBoolean("user_config_is_orientation_portrait", value)
    }

    fun isHomeBoostedGamesInGridStyle(): Boolean = getBoolean("user_config_is_home_boosted_games_in_grid_style", false)

    fun setHomeBoostedGamesInGridStyle(value: Boolean) {
        putBoolean("user_config_is_home_boosted_games_in_grid_style", value)
    }

    val isFirstLaunch: Boolean
        get() = getBoolean("is_first_launch", true)

    fun markFirstLaunchDone() {
        putBoolean("is_first_launch", false)
    }

    fun isDisplayModeBadgeShown(): Boolean = getBoolean("is_display_mode_badge_has_shown", false)

    fun markDisplayModeBadgeShown() {
        putBoolean("is_display_mode_badge_has_shown", true)
    }

    /** mute banner date in "yyyy/MM/dd" format  */
    val isMuteBannerExpired: Boolean
        get() {
            val nowDate = formatDate(0L) // 0L for current time
            val muteBannerDate = getString("mute_banner_date", "")
            // This is a plain string comparison: a stamp written earlier the same day gives false,
            // while any later day, or an empty default because nothing was stored, gives true.
            return nowDate != muteBannerDate
        }

    fun updateMuteBannerDate() {
        val value = formatDate(System.currentTimeMillis())
        putString("mute_banner_date", value)
    }

    private fun formatDate(timeInMS: Long): String {
        val sdf = SimpleDateFormat("yyyy/MM/dd", AppUtils.getSystemLocale())
        // A zero argument means "now", so the epoch instant itself can never be formatted here.
        val date = if (timeInMS == 0L) Date() else Date(timeInMS)
        return sdf.format(date)
    }
}
