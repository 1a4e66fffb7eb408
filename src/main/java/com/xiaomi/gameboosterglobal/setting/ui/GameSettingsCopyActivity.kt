/*
 * A variant of the game settings screen that opens as its own hidden task with a given
 * orientation. Swipe-back is turned off, and back closes the whole task through finishAffinity
 * rather than going through the fragment. Its launch sends the orientation extra, which the parent
 * class reads before onCreate.
 */
package com.xiaomi.gameboosterglobal.setting.ui

import android.content.Context
import android.content.Intent
import android.support.v4.app.ActivityCompat

class GameSettingsCopyActivity : GameSettingsActivity() {

    /**
     * Always true, where the parent defers to BaseSwipeBackActivity.
     */
    override fun isSwipeBackDisabled(): Boolean {
        return true
    }

    override fun onBackPressed() {
        // Finishes this activity and every activity below it in the task with the same affinity.
        ActivityCompat.finishAffinity(this)
    }

    companion object {
        /**
         * NEW_TASK with MULTIPLE_TASK starts a fresh task on each launch. EXCLUDE_FROM_RECENTS
         * keeps that task out of the recents list, and NO_HISTORY finishes the activity once the
         * user leaves it.
         */
        fun launch(context: Context, gamePkg: String, gameName: String, orientation: Int) {
            val intent = Intent(context, GameSettingsCopyActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
            intent.putExtra("gamePkg", gamePkg)
            intent.putExtra("gameName", gameName)
            intent.putExtra("orientation", orientation)
            context.startActivity(intent)
        }
    }
}
