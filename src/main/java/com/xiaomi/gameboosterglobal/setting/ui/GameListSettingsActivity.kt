/*
 * The advanced game-list settings screen. It sets its layout in setupContentView, and after
 * super.onCreate it sets the action-bar title and wires the back button. launch opens it from any
 * Context, adding a new-task flag when the caller is not an Activity, because Android requires one
 * there.
 */
package com.xiaomi.gameboosterglobal.setting.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import com.xiaomi.gameboosterglobal.R
import com.xiaomi.gameboosterglobal.common.swipeback.BaseSwipeBackActivity
import com.xiaomi.gameboosterglobal.util.ViewUtils

class GameListSettingsActivity : BaseSwipeBackActivity() {

    companion object {
        /**
         * Launch settings screen
         * @param context
         */
        fun launch(context: Context) {
            val intent = Intent(context, GameListSettingsActivity::class.java)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    /**
     * The layout set here holds the actionBarTitle and backBtn views that initViews looks up.
     */
    override fun setupContentView() {
        setContentView(R.layout.gbg_activity_game_list_settings)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs after super.onCreate; the views below exist only once setupContentView has set the layout.
        initViews()
    }

    private fun initViews() {
        // The title is a fixed string resource, not taken from the Intent.
        val title = findViewById<TextView>(R.id.actionBarTitle)
        title.text = getString(R.string.gbg_settings_advanced)

        ViewUtils.setOnClickListeners({ onBackPressed() }, findViewById<ImageView>(R.id.backBtn))
    }
}
