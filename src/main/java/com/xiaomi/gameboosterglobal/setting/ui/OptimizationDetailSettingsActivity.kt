/*
 * Opens a screen for optimization details whose action bar gets a back arrow and a fixed title
 * string from resources. The static start helper launches it from any Context, and onCreate wires
 * up the action bar after the base onCreate has returned.
 */
package com.xiaomi.gameboosterglobal.setting.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.xiaomi.gameboosterglobal.R
import com.xiaomi.gameboosterglobal.util.ViewUtils
import com.xiaomi.gameboosterglobal.common.swipeback.BaseSwipeBackActivity

class OptimizationDetailSettingsActivity: BaseSwipeBackActivity(){

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, OptimizationDetailSettingsActivity::class.java).apply {
                // A Context that is not an Activity, such as the application, has no task for the
                // new screen to join, so FLAG_ACTIVITY_NEW_TASK is added; started from an
                // Activity, the screen joins the caller's task.
                if (context !is Activity) {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            }
            context.startActivity(intent)
        }
    }

    override fun setupContentView() {
        setContentView(R.layout.activity_optimization_detail_settings)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Finds views in the layout set by setupContentView, so that layout must already be in place here,
        // or the non-null findViewById results fail.
        initActionBar()
    }

    private fun initActionBar() {
        val backBtn: ImageView = findViewById(R.id.backBtn)
        // The back arrow calls onBackPressed, so tapping it behaves like the system back action.
        ViewUtils.setOnClickListeners(
            listener = { onBackPressed() },
            views = *arrayOf(backBtn)
        )
        val title: TextView = findViewById(R.id.actionBarTitle)
        title.text = getString(R.string.optimization_settings)
    }


}
