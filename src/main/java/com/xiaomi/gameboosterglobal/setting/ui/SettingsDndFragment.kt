/*
 * Holds the master do-not-disturb switch, a row that leads to more DND settings, and a nested
 * child fragment with the detailed options. Flipping the switch, by button or by row tap, reports
 * the change, stores it, enables or disables the more-settings row and forwards the new state to
 * the child through ToggleListener. A parent in turn calls onToggled to enable or disable this
 * screen's rows.
 */
package com.xiaomi.gameboosterglobal.setting.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.xiaomi.gameboosterglobal.R
import com.xiaomi.gameboosterglobal.base.BaseFragment
import com.xiaomi.gameboosterglobal.common.storage.prefs.AppPrefs
import com.xiaomi.gameboosterglobal.common.storage.prefs.BoosterPrefs
import com.xiaomi.gameboosterglobal.common.view.SlideButton
import com.xiaomi.gameboosterglobal.statistics.events.SettingsEvents
import com.xiaomi.gameboosterglobal.util.ViewGroupExt
import com.xiaomi.gameboosterglobal.util.ViewUtils
import kotlinx.android.synthetic.main.fragment_settings_dnd.*

class SettingsDndFragment : BaseFragment(), ToggleListener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_settings_dnd, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        setupListeners()
    }

    private fun initView() {
        val enable = BoosterPrefs.isAntiDisturbEnabled()
        noDisturbSlideBtn.setChecked(enable)
        // The more-settings row is usable only while game mode and DND are both on
        noDisturbMoreSetting?.let { ViewGroupExt.setEnabledRecursive(it, BoosterPrefs.isGameModeEnabled() && enable) }
        // Pushes the stored state to the child at start, so the child's rows match the master
        // switch before any user action.
        updateDetailFragment(enable)
    }

    private fun setupListeners() {
        noDisturbSlideBtn.setOnCheckedListener(object : SlideButton.OnCheckedListener {
            override fun onCheckedChanged(isChecked: Boolean) {
                setNoDisturb(isChecked)
            }
        })

        noDisturbSetting.setOnClickListener {
            noDisturbSlideBtn.setChecked(!noDisturbSlideBtn.isChecked)
            setNoDisturb(noDisturbSlideBtn.isChecked)
        }

        // The more-settings row opens its activity only when AppPrefs reports portrait; otherwise
        // this tap does nothing.
        ViewUtils.setOnClickListeners({
            if (AppPrefs.isOrientationPortrait()) {
                activity?.let {
                    AntiDisturbSettingsActivity.launch(it)
                }
            }
        }, noDisturbMoreSetting)
    }

    private fun setNoDisturb(enabled: Boolean) {
        SettingsEvents.reportDndSetting(enabled)
        BoosterPrefs.setAntiDisturbEnabled(enabled)
        // Unlike initView, this follows the DND flag alone and ignores the game mode flag.
        noDisturbMoreSetting?.let { ViewGroupExt.setEnabledRecursive(it, enabled) }
        updateDetailFragment(enabled)
    }

    override fun onToggled(enabled: Boolean) {
        noDisturbSetting?.let { ViewGroupExt.setEnabledRecursive(it, enabled) }

        // The more-settings row is only changed while DND is stored as on; with DND off it keeps
        // its current state, so a parent toggle cannot enable it.
        val noDisturbEnabled = BoosterPrefs.isAntiDisturbEnabled()
        if (noDisturbEnabled) {
            noDisturbMoreSetting?.let { ViewGroupExt.setEnabledRecursive(it, enabled) }
        }
    }

    private fun updateDetailFragment(enabled: Boolean) {
        // Looks up whatever child sits at R.id.dndDetailFragment; if there is none, or it does not
        // implement ToggleListener, the as? cast yields null and nothing is forwarded.
        val fragment: ToggleListener? = childFragmentManager.findFragmentById(R.id.dndDetailFragment) as? ToggleListener
        fragment?.onToggled(enabled)
    }

}
