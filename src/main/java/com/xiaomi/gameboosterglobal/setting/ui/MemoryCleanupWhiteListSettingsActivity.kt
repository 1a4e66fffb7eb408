/*
 * The memory-cleanup white-list settings screen. It sets its layout in setupContentView, and after
 * super.onCreate, initViews sets the action-bar title from a string resource and makes the back
 * button call onBackPressed. The static launch method opens it from any Context and adds
 * FLAG_ACTIVITY_NEW_TASK only when the Context is not an Activity, since Android needs that flag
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

class MemoryCleanupWhiteListSettingsActivity : BaseSwipeBackActivity() {

    companion object {
        /**
         * Launch settings screen
         * @param context
         */
        fun launch(context: Context) {
            val intent = Intent(context, MemoryCleanupWhiteListSettingsActivity::class.java)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    /**
     * initViews depends on this layout for actionBarTitle and backBtn.
     */
    override fun setupContentView() {
        setContentView(R.layout.gbg_activity_memory_cleanup_white_list_settings)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The layout comes from setupContentView; findViewById returns null until it is set, and the title
        // update would then throw.
        initViews()
    }

    private fun initViews() {
        val title = findViewById<TextView>(R.id.actionBarTitle)
        title.text = getString(R.string.gbg_settings_white_list)

        // The back button is routed through onBackPressed, so it acts like the system back key.
        ViewUtils.setOnClickListeners({ onBackPressed() }, findViewById<ImageView>(R.id.backBtn))
    }
}
