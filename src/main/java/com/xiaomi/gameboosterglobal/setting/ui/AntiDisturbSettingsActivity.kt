/*
 * A settings screen for do-not-disturb options. It sets its layout in setupContentView, then wires
 * the back button and the action-bar title in initViews, which runs after super.onCreate. The
 * static launch entry point opens it from any Context.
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

class AntiDisturbSettingsActivity : BaseSwipeBackActivity() {

    companion object {
        /**
         * Starting an activity from a Context that is not an Activity needs
         * FLAG_ACTIVITY_NEW_TASK. An Activity caller opens the screen in its own task.
         */
        fun launch(context: Context) {
            val intent = Intent(context, AntiDisturbSettingsActivity::class.java)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    /**
     * Called by BaseSwipeBackActivity to supply the layout. initViews looks up views in this
     * layout.
     */
    override fun setupContentView() {
        setContentView(R.layout.gbg_activity_anti_disturb_settings)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Needs the layout from setupContentView in place; without it findViewById returns null and setting
        // the title throws.
        initViews()
    }

    private fun initViews() {
        // The back button goes through onBackPressed, so it behaves like the system back key.
        ViewUtils.setOnClickListeners({ onBackPressed() }, findViewById<ImageView>(R.id.backBtn))

        val title = findViewById<TextView>(R.id.actionBarTitle)
        title.text = getString(R.string.gbg_settings_no_desturb_setting)
    }
}
