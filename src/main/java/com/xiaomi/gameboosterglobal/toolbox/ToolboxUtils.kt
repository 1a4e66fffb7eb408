/*
 * Edits the secure-setting list of hang-up games by reading the whole colon-separated string,
 * changing one entry and writing the string back.
 */
package com.xiaomi.gameboosterglobal.toolbox

import android.content.Context
import android.provider.Settings
import com.xiaomi.gameboosterglobal.util.GameLog

object ToolboxUtils {
    /**
     * Secure setting that tells the system which games the hang-up tool keeps running: package
     * names separated by ':', like enabled_accessibility_services.
     */
    private const val HANG_UP_GAMES = "gb_hang_up_games"

    /**
     * Adds the game to the hang-up list or takes it out; other games in the list stay. A failed
     * write is only logged.
     */
    fun setGameEnabled(context: Context, pkg: String, enabled: Boolean) {
        val resolver = context.contentResolver
        // Empty pieces and every copy of pkg are dropped, so enabling appends pkg once at the end:
        // "a:b:c" with b gives "a:c:b" when enabled and "a:c" when disabled; an unset setting
        // reads as an empty list.
        val others = (Settings.Secure.getString(resolver, HANG_UP_GAMES) ?: "").split(':')
            .filter { it.isNotEmpty() && it != pkg }
        try {
            Settings.Secure.putString(resolver, HANG_UP_GAMES, (if (enabled) others + pkg else others).joinToString(":"))
        } catch (e: Exception) {
            GameLog.logErrorWithThrowable("ToolboxUtils", "setGameEnabled failed", e)
        }
    }
}
