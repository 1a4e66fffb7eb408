/*
 * The advanced settings screen for one game, opened with the game's package and name as Intent
 * extras. The orientation extra is read before super.onCreate and the other extras after it. The
 * action-bar title then shows the game name. The orientation value is returned through the
 * swipe-back base class's override hooks, with forcing on. Each resume with a known game name
 * sends an exposure event on a background dispatcher. The back key is passed to the hosted
 * SettingsGameFragment.
 */
package com.xiaomi.gameboosterglobal.setting.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import com.xiaomi.gameboosterglobal.R
import com.xiaomi.gameboosterglobal.common.app.GameApp
import com.xiaomi.gameboosterglobal.common.storage.prefs.AppPrefs
import com.xiaomi.gameboosterglobal.common.swipeback.BaseSwipeBackActivity
import com.xiaomi.gameboosterglobal.statistics.events.MainEvents
import com.xiaomi.gameboosterglobal.util.ViewUtils

import kotlinx.coroutines.launch

open class GameSettingsActivity : BaseSwipeBackActivity() {

    /**
     * -1 stays in place when no orientation extra arrives, as with launch below, which never sends
     * one.
     */
    private var orientation = -1
    private var gamePkg = ""
    private var gameName = ""

    override fun setupContentView() {
        setContentView(R.layout.gbg_activity_game_settings)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before super.onCreate, so the value is already set if the base class calls
        // getRequestedOrientationOverride during its own onCreate.
        readOrientation()
        super.onCreate(savedInstanceState)

        readIntentExtras()

        initActionBar()
    }

    private fun readOrientation() {
        if (intent.getExtras() != null) {
            orientation = intent.getIntExtra("orientation", -1)
        }
    }

    override fun getRequestedOrientationOverride(): Int {
        return orientation
    }

    override fun shouldForceOrientation(): Boolean {
        return true
    }

    override fun onResume() {
        super.onResume()
        // No event is sent while gameName is empty, for example when the Intent had no extras.
        if (gameName.isNotEmpty()) {
            launch(GameApp.multiThreadDispatcherLazy) {
                // Sent from a coroutine on GameApp.multiThreadDispatcherLazy, so onResume does not
                // wait for the report.
                MainEvents.reportAdvanceSettingsExposure(gameName,
                        AppPrefs.isOrientationPortrait(), GameApp.isFirstLaunch)
            }
        }
    }

    private fun readIntentExtras() {
        if (intent.getExtras() != null) {
            // Has to run before initActionBar, which puts gameName into the title.
            gamePkg = intent.getStringExtra("gamePkg")
            gameName = intent.getStringExtra("gameName")
        }
    }

    private fun initActionBar() {
        val title = findViewById<TextView>(R.id.actionBarTitle)
        title.text = gameName

        ViewUtils.setOnClickListeners({ onBackPressed() }, findViewById<ImageView>(R.id.backBtn))
    }

    override fun onBackPressed() {
        // The back key, and the back button that calls this, reach only a SettingsGameFragment in
        // R.id.fragment, through closeSettings. super.onBackPressed is never called, so leaving
        // the screen depends on that fragment.
        val fragment = supportFragmentManager.findFragmentById(R.id.fragment)
        if (fragment is SettingsGameFragment) {
            fragment.closeSettings()
        }
    }

    companion object {
        fun launch(context: Context, gamePkg: String, gameName: String) {
            val intent = Intent(context, GameSettingsActivity::class.java)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            intent.putExtra("gamePkg", gamePkg)
            intent.putExtra("gameName", gameName)
            context.startActivity(intent)
        }
    }
}
