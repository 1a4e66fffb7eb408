/*
 * Hosts the game settings screen and routes changes from its child fragments. When game mode
 * changes, it forwards the new state to each ToggleListener fragment it finds. In portrait it
 * looks up four section fragments; in other orientations it looks up only the tab fragment. When a
 * tab is selected, it swaps the matching fragment into R.id.container. It also hides the advanced
 * section while FeatureSwitch is off and reports an exposure event on every resume.
 */
package com.xiaomi.gameboosterglobal.setting.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.xiaomi.gameboosterglobal.R
import com.xiaomi.gameboosterglobal.util.FeatureSwitch
import com.xiaomi.gameboosterglobal.util.ViewUtils
import com.xiaomi.gameboosterglobal.base.BaseFragment
import com.xiaomi.gameboosterglobal.common.app.GameApp
import com.xiaomi.gameboosterglobal.common.ui.StackFragment
import com.xiaomi.gameboosterglobal.common.storage.prefs.AppPrefs
import com.xiaomi.gameboosterglobal.common.swipeback.BaseSwipeBackActivity
import com.xiaomi.gameboosterglobal.statistics.events.MainEvents
import kotlinx.coroutines.launch

class SettingActivity : BaseSwipeBackActivity(), SettingsGeneralFragment.GameModeListener,
        SettingsTabFragment.OnTabSelectedListener {

    companion object {

        fun start(context: Context) {
            // Same NEW_TASK rule as the other start helpers: the flag is needed only when the
            // context is not an Activity.
            val intent = Intent(context, SettingActivity::class.java).apply {
                if (context !is Activity) {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            }
            context.startActivity(intent)
        }

    }

    override fun shouldForceOrientation(): Boolean {
        return true
    }

    override fun setupContentView() {
        setContentView(R.layout.gbg_activity_setting)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initActionBar()
        initBackButton()
    }

    override fun onResume() {
        super.onResume()
        // Runs off the main thread on GameApp.multiThreadDispatcherLazy. Because it is in onResume, every
        // return to this screen reports another exposure.
        launch(GameApp.multiThreadDispatcherLazy) {
            MainEvents.reportSettingsExposure(
                AppPrefs.isOrientationPortrait(),
                GameApp.isFirstLaunch)
        }
    }

    private fun initActionBar() {
        val title: TextView = findViewById(R.id.actionBarTitle)
        title.text = getString(R.string.gbg_game_settings_title)
        // The advanced section is hidden rather than removed, and only if the layout holds a
        // fragment with that id; if it does not, the ?. skips the transaction.
        if (!FeatureSwitch.isEnabled()) {
            supportFragmentManager.findFragmentById(R.id.advancedFragment)?.apply {
                val ft = supportFragmentManager.beginTransaction()
                ft.hide(this)
                ft.commit()
            }
        }
    }

    private fun initBackButton() {
        val backBtn: ImageView = findViewById(R.id.backBtn)
        ViewUtils.setOnClickListeners(
            listener = { onBackPressed() },
            views = *arrayOf(backBtn)
        )
    }

    override fun onGameModeApplied(isEnabled: Boolean) {
        // Example: in portrait, the four section fragments are notified. A hidden advanced
        // fragment is still found by findFragmentById, so it is notified too. The as? cast skips
        // any id with no fragment or with a fragment that is not a ToggleListener.
        val ids = if (AppPrefs.isOrientationPortrait()) {
            intArrayOf(
                R.id.performanceFragment,
                R.id.toolsFragment,
                R.id.dndFragment,
                R.id.advancedFragment
            )
        } else {
            intArrayOf(
                R.id.tab
            )
        }
        ids.forEach { id ->
            (supportFragmentManager.findFragmentById(id) as? ToggleListener)
                ?.onToggled(isEnabled)
        }
    }

    override fun onTabSelected(tab: Int) {
        // Tabs 0 to 4 map to five sections, and the experience and advanced game list fragments
        // are wrapped by StackFragment.newInstance. For example, tab 4 puts a StackFragment around
        // SettingsAdvancedGameListFragment into the container. Any other index yields null and
        // leaves the container unchanged.
        val fragment: BaseFragment? = when (tab) {
            0 -> SettingsGeneralFragment()
            1 -> StackFragment.newInstance(SettingsExperienceFragment())
            2 -> SettingsToolsFragment()
            3 -> SettingsDndFragment()
            4 -> StackFragment.newInstance(SettingsAdvancedGameListFragment())
            else -> null
        }
        fragment?.let {
            // The replace is not added to the back stack, so pressing back leaves the activity
            // instead of returning to the previous tab.
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, fragment)
                .commit()
        }
    }

}
