/*
 * Chooses two app shortcuts, as `ToolItem`s, from a fixed catalog of third-party apps.
 * `getRecommendedApps` first drops any packages muted by remote config, then takes apps the user
 * opened recently, then fills the remaining slots with catalog apps that are installed. If only
 * one slot is filled, it adds a deactivated Facebook or WhatsApp entry; if none are filled, it
 * returns both of those deactivated entries. On devices where `SystemUtils.isPieSupported()` is
 * false, it skips all of this and returns the two defaults.
 */
package com.xiaomi.gameboosterglobal.toolbox.facility

import android.app.ActivityManager
import android.content.Context
import com.xiaomi.gameboosterglobal.R
import com.xiaomi.gameboosterglobal.common.app.RemoteConfigManager
import com.xiaomi.gameboosterglobal.toolbox.ToolItem
import com.xiaomi.gameboosterglobal.util.AppUtils
import com.xiaomi.gameboosterglobal.util.SystemUtils

object RecommendedApps {

    /**
     * Builds a fresh `ToolItem` on each call, so callers may modify the result without changing
     * the catalog.
     */
    private fun facebookModel(): ToolItem {
        return ToolItem(8, R.drawable.gb_a_facebook_button, disabledIcon = R.drawable.gb_a_facebook_disabled,
            packageName = "com.facebook.katana", title = "Facebook")
    }


    /**
     * Lists the same packages, in the same order, as `models`.
     */
    private val packageNames = arrayOf(
        "com.facebook.katana",
        "com.whatsapp",
        "com.android.chrome",
        "com.yandex.browser",
        "ru.yandex.searchplugin",
        "com.skype.raider",
        "com.vkontakte.android",
        "com.viber.voip",
        "org.telegram.messenger",
        "com.amazon.mShop.android.shopping",
        "com.mi.android.globalFileexplorer",
        "com.facebook.lite",
        "com.perm.kate_new_6",
        "com.joom"
    )

    private fun whatsAppModel(): ToolItem {
        return ToolItem(8, R.drawable.gb_a_whats_app_button, disabledIcon = R.drawable.gb_a_whats_app_disabled,
            packageName = "com.whatsapp", title = "WhatsApp")
    }

    /**
     * Catalog order is the priority used when filling slots from installed apps, and it defines
     * the positions that `indexOfPackage` returns.
     */
    private val models = arrayOf(
        facebookModel(),
        whatsAppModel(),
        ToolItem(8, R.drawable.gb_a_chrome_button, disabledIcon = R.drawable.gb_a_chrome_disabled,
            packageName = "com.android.chrome", title = "Google_Chrome"),
        ToolItem(8, R.drawable.gb_a_yandex_browser_button, disabledIcon = R.drawable.gb_a_yandex_browser_disabled,
            packageName = "com.yandex.browser", title = "Yandex_Browser"),
        ToolItem(8, R.drawable.gb_a_yandex_button, disabledIcon = R.drawable.gb_a_yandex_disabled,
            packageName = "ru.yandex.searchplugin", title = "Yandex"),
        ToolItem(8, R.drawable.gb_a_skype_button, disabledIcon = R.drawable.gb_a_skype_disabled,
            packageName = "com.skype.raider", title = "Skype"),
        ToolItem(8, R.drawable.gb_a_vk_button, disabledIcon = R.drawable.gb_a_vk_disabled,
            packageName = "com.vkontakte.android", title = "VK"),
        ToolItem(8, R.drawable.gb_a_viber_button, disabledIcon = R.drawable.gb_a_viber_disabled,
            packageName = "com.viber.voip", title = "Viber"),
        ToolItem(8, R.drawable.gb_a_telegram_button, disabledIcon = R.drawable.gb_a_telegram_disabled,
            packageName = "org.telegram.messenger", title = "Telegram"),
        ToolItem(8, R.drawable.gb_a_amazon_button, disabledIcon = R.drawable.gb_a_amazon_disabled,
            packageName = "com.amazon.mShop.android.shopping", title = "Amazon"),
        ToolItem(8, R.drawable.gb_a_fm_by_xiaomi_button, disabledIcon = R.drawable.gb_a_file_manager_disabled,
            packageName = "com.mi.android.globalFileexplorer", title = "File_Manager_by_Xiaomi"),
        ToolItem(8, R.drawable.gb_a_facebook_button, disabledIcon = R.drawable.gb_a_facebook_disabled,
            packageName = "com.facebook.lite", title = "Lite"),
        ToolItem(8, R.drawable.gb_a_kate_mobile_button, disabledIcon = R.drawable.gb_a_kate_mobile_disabled,
            packageName = "com.perm.kate_new_6", title = "Kate_Mobile"),
        ToolItem(8, R.drawable.gb_a_joom, disabledIcon = R.drawable.gb_a_joom_disabled,
            packageName = "com.joom", title = "Joom")
    )

    // Picks two apps: recently used ones first, then installed ones, else the defaults
    fun getRecommendedApps(context: Context): Array<ToolItem> {
        if (!SystemUtils.isPieSupported()) {
            return defaultModels()
        }

        // If fewer than two catalog apps remain unmuted, `candidates` is just the two deactivated
        // defaults.
        val candidates = getFilteredModels()

        val mRecommendedCount = 2
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val recommended = ArrayList<ToolItem>(mRecommendedCount)
        var found = 0
        val pm = context.packageManager
        try {
            // Requests up to 64 recent tasks. A `SecurityException` here, or while walking the
            // list, keeps whatever was found before it and falls through to the fill phase.
            val recents = manager.getRecentTasks(64,0)
            // The set of candidate positions already taken stops several recent tasks from the
            // same package from filling both slots.
            val indexes = LinkedHashSet<Int>()
            for (task in recents) {
                val resolveInfo = pm.resolveActivity(task.baseIntent, 0)
                if (resolveInfo != null) {
                    val pkg = resolveInfo.activityInfo.packageName
                    val index = indexOfPackage(pkg, candidates)
                    if (index != -1 && !indexes.contains(index) && found < mRecommendedCount) {
                        indexes.add(index)
                        recommended.add(candidates[index])
                        found++
                    }
                    if (found == mRecommendedCount) {
                        break
                    }
                }
            }
        } catch (e: SecurityException) {
            e.printStackTrace()
        }

        // Fill phase: walks `candidates` in catalog order and adds each installed package until
        // two slots are filled.
        if (found != mRecommendedCount) {
            for (i in candidates.indices) {
                if (found == mRecommendedCount) {
                    break
                }
                // The `!!` holds because every catalog and default entry is built with a non-null
                // `packageName`.
                val packageName = candidates[i].packageName!!
                // The only possible duplicate is the single app already found from recents.
                // Example: recents gave WhatsApp, so the walk skips `com.whatsapp` and takes the
                // next installed candidate, such as Facebook.
                if (found != 0 && packageName == recommended[0].packageName) {
                    continue
                }
                if (AppUtils.getPackageInfo(context, packageName) != null) {
                    recommended.add(candidates[i])
                    found++
                }
            }
            if (found == mRecommendedCount) return recommended.toTypedArray()
            if (found == 0) return defaultModels()
            // Exactly one slot is filled. Example: only Telegram is found, giving Telegram plus a
            // deactivated Facebook; if the one app is Facebook, WhatsApp is added instead.
            if (recommended[0].packageName == "com.facebook.katana") {
                recommended.add(whatsAppEntry())
            } else {
                recommended.add(facebookEntry())
            }
        }
        // Also reached when the recents pass alone filled both slots.
        return recommended.toTypedArray()
    }

    /**
     * Drops catalog entries whose package appears in the remote muted list. For example, a muted
     * entry `" com.whatsapp "` is trimmed and then removes WhatsApp. If fewer than two entries
     * survive, it returns the defaults instead.
     */
    private fun getFilteredModels(): Array<ToolItem> {
        val mutedAppList = normalizeNames(RemoteConfigManager.getMutedAppList())
        val unmutedList = ArrayList<ToolItem>()
        for (i in models.indices) {
            if (!mutedAppList.contains(models[i].packageName)) {
                unmutedList.add(models[i])
            }
        }
        if (unmutedList.size < 2) {
            return defaultModels()
        } else {
            return unmutedList.toTypedArray()
        }
    }

    /**
     * Only surrounding whitespace is removed; letter case is kept, so matching is case-sensitive.
     */
    private fun normalizeNames(names: List<String>): List<String> {
        val newList = ArrayList<String>()
        for (name in names) {
            newList.add(name.trim())
        }
        return newList
    }

    /**
     * Both entries are deactivated copies carrying string-resource names.
     */
    private fun defaultModels(): Array<ToolItem> {
        return arrayOf(facebookEntry(), whatsAppEntry())
    }

    /**
     * facebookModel() builds a new ToolItem on every call, so deactivate() and the name never
     * reach the entry held in models.
     */
    private fun facebookEntry(): ToolItem {
        return facebookModel().deactivate().setAppNameRes(R.string.gb_tb_text_free_mode_app_facebook)
    }

    /**
     * Builds a new deactivated WhatsApp entry each time, as `facebookEntry` does for Facebook.
     */
    private fun whatsAppEntry(): ToolItem {
        return whatsAppModel().deactivate().setAppNameRes(R.string.gb_tb_text_free_mode_app_whats_app)
    }

    /**
     * Linear search that returns the position of the first entry with this package, or -1 if none
     * matches. Catalog packages are distinct, so the first match is the only one.
     */
    private fun indexOfPackage(packageName: String, candidates: Array<ToolItem>): Int {
        for (i in candidates.indices) {
            if (packageName == candidates[i].packageName) {
                return i
            }
        }
        return -1
    }

}
