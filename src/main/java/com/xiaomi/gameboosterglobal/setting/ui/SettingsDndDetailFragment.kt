/*
 * Shows three do-not-disturb sub-options as switches and keeps each in step with its flag in
 * BoosterPrefs. Once the activity is created, the switches are loaded from the stored flags, and
 * only then are listeners attached, so the initial load never runs through the listener path. Each
 * option can be flipped by its slide button or by tapping its whole row, and both routes end in
 * the same setter, which reports a statistics event and then writes the flag. A parent calls
 * onToggled to enable or disable all three rows together.
 */
package com.xiaomi.gameboosterglobal.setting.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.xiaomi.gameboosterglobal.R
import com.xiaomi.gameboosterglobal.base.BaseFragment
import com.xiaomi.gameboosterglobal.common.storage.prefs.BoosterPrefs
import com.xiaomi.gameboosterglobal.common.view.SlideButton
import com.xiaomi.gameboosterglobal.statistics.events.SettingsEvents
import com.xiaomi.gameboosterglobal.util.ViewGroupExt
import kotlinx.android.synthetic.main.fragment_settings_dnd_detail.*

class SettingsDndDetailFragment : BaseFragment(), ToggleListener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_settings_dnd_detail, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initSwitches()
        setupListeners()
    }

    // Must run before setupListeners so that these initial setChecked calls happen while no
    // listener is attached and cannot report events or rewrite the prefs.
    private fun initSwitches() {
        handsFreeCallsSlideBtn.setChecked(BoosterPrefs.isAntiDisturbHandsFreeCallsEnabled())
        displayOptimizationSlideBtn.setChecked(BoosterPrefs.isAntiDisturbDisplayOptimizationEnabled())
        antiMistakeTouchSlideBtn.setChecked(BoosterPrefs.isAntiDisturbAntiMistakeTouchEnabled())
    }

    private fun setupListeners() {
        handsFreeCallsSlideBtn.setOnCheckedListener(object : SlideButton.OnCheckedListener {
            override fun onCheckedChanged(isChecked: Boolean) {
                setHandsFreeCalls(isChecked)
            }
        })
        // A row tap inverts the switch and then reads its new state back: a switch that was off
        // becomes on, and true is reported and stored.
        handsFreeCallsSetting.setOnClickListener {
            handsFreeCallsSlideBtn.setChecked(!handsFreeCallsSlideBtn.isChecked)
            setHandsFreeCalls(handsFreeCallsSlideBtn.isChecked)
        }

        displayOptimizationSlideBtn.setOnCheckedListener(object : SlideButton.OnCheckedListener {
            override fun onCheckedChanged(isChecked: Boolean) {
                setDisplayOptimization(isChecked)
            }
        })
        displayOptimizationSetting.setOnClickListener {
            displayOptimizationSlideBtn.setChecked(!displayOptimizationSlideBtn.isChecked)
            setDisplayOptimization(displayOptimizationSlideBtn.isChecked)
        }

        antiMistakeTouchSlideBtn.setOnCheckedListener(object : SlideButton.OnCheckedListener {
            override fun onCheckedChanged(isChecked: Boolean) {
                setAntiMistakeTouch(isChecked)
            }
        })
        antiMistakeTouchSetting.setOnClickListener {
            antiMistakeTouchSlideBtn.setChecked(!antiMistakeTouchSlideBtn.isChecked)
            setAntiMistakeTouch(antiMistakeTouchSlideBtn.isChecked)
        }
    }

    // Reports first, then persists; the other two setters keep the same order with their own event
    // and flag.
    private fun setHandsFreeCalls(enabled: Boolean) {
        SettingsEvents.reportDndCallSetting(enabled)
        BoosterPrefs.setAntiDisturbHandsFreeCallsEnabled(enabled)
    }

    private fun setDisplayOptimization(enabled: Boolean) {
        SettingsEvents.reportDndDisplaySetting(enabled)
        BoosterPrefs.setAntiDisturbDisplayOptimizationEnabled(enabled)
    }

    private fun setAntiMistakeTouch(enabled: Boolean) {
        SettingsEvents.reportDndGestureSetting(enabled)
        BoosterPrefs.setAntiDisturbAntiMistakeTouchEnabled(enabled)
    }

    // Synthetic views are looked up on the fragment's view, which is null before onCreateView and
    // after the view is destroyed, so each row is guarded with ?.let and the call does nothing in
    // that window.
    override fun onToggled(enabled: Boolean) {
        handsFreeCallsSetting?.let { ViewGroupExt.setEnabledRecursive(it, enabled) }
        displayOptimizationSetting?.let { ViewGroupExt.setEnabledRecursive(it, enabled) }
        antiMistakeTouchSetting?.let { ViewGroupExt.setEnabledRecursive(it, enabled) }
    }

}
