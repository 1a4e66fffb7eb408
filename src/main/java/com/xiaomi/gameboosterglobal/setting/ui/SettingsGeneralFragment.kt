/*
 * Hosts the game mode switch and reports its state to the host through GameModeListener. The
 * listener is the context the fragment is attached to, if that context implements the interface.
 * On start the stored flag is loaded into the switch and passed straight to the listener. Each
 * later change, by button or row tap, is reported, stored and then passed on, in that order.
 */
package com.xiaomi.gameboosterglobal.setting.ui

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.xiaomi.gameboosterglobal.R
import com.xiaomi.gameboosterglobal.base.BaseFragment
import com.xiaomi.gameboosterglobal.common.storage.prefs.BoosterPrefs
import com.xiaomi.gameboosterglobal.common.view.SlideButton
import com.xiaomi.gameboosterglobal.statistics.events.SettingsEvents
import kotlinx.android.synthetic.main.fragment_settings_general.*

class SettingsGeneralFragment : BaseFragment() {

    // Receives the applied game mode: once with the stored value when the view is set up, then
    // after every change.
    interface GameModeListener {
        fun onGameModeApplied(apply: Boolean)
    }

    private var gameModeListener: GameModeListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_settings_general, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        setupListeners()
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        attachListener(context)
    }

    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        attachListener(activity)
    }

    // Both onAttach overloads route here, so the listener is set whichever one the framework
    // calls. A context that does not implement GameModeListener leaves it null, and notifications
    // are then skipped.
    private fun attachListener(context: Context?) {
        gameModeListener = context as? GameModeListener
    }

    private fun initView() {
        gameModeSlideBtn.setChecked(BoosterPrefs.isGameModeEnabled())
        // Passes the switch's state rather than reading the pref again: a stored true checks the
        // switch, and the listener receives true.
        gameModeListener?.onGameModeApplied(gameModeSlideBtn.isChecked)
    }

    private fun setupListeners() {
        gameModeSlideBtn.setOnCheckedListener(object : SlideButton.OnCheckedListener {
            override fun onCheckedChanged(isChecked: Boolean) {
                applyGameMode(isChecked)
            }
        })

        gameModeSetting.setOnClickListener {
            gameModeSlideBtn.setChecked(!gameModeSlideBtn.isChecked)
            applyGameMode(gameModeSlideBtn.isChecked)
        }
    }

    // Reports and persists before notifying, so a listener that reads BoosterPrefs already sees
    // the new value.
    private fun applyGameMode(enabled: Boolean) {
        SettingsEvents.reportGameModeSetting(enabled)
        BoosterPrefs.setGameModeEnabled(enabled)
        gameModeListener?.onGameModeApplied(enabled)
    }

}
