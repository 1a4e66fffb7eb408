/*
 * Shows the tools settings page with a single play-box switch. The switch is restored from
 * BoosterPrefs, saved back when changed, and greyed out through onToggled. The row and the switch
 * both route into applyPlayBox, which reports the change to statistics before persisting it.
 */
package com.xiaomi.gameboosterglobal.setting.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import com.xiaomi.gameboosterglobal.R
import com.xiaomi.gameboosterglobal.base.BaseFragment
import com.xiaomi.gameboosterglobal.common.storage.prefs.BoosterPrefs
import com.xiaomi.gameboosterglobal.common.view.SettingsSlideButton
import com.xiaomi.gameboosterglobal.common.view.SlideButton
import com.xiaomi.gameboosterglobal.statistics.events.SettingsEvents
import com.xiaomi.gameboosterglobal.util.ViewGroupExt

class SettingsToolsFragment : BaseFragment(), ToggleListener {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_settings_tools, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The stored state is applied before listeners are attached, so restoring it neither
        // reports nor saves anything.
        initPlayBoxState()
        initPlayBoxListeners()
    }

    private fun initPlayBoxState() {
        view!!.findViewById<SettingsSlideButton>(R.id.playBoxSlideBtn).setChecked(BoosterPrefs.isPlayBoxEnabled())
    }

    private fun initPlayBoxListeners() {
        view!!.findViewById<SettingsSlideButton>(R.id.playBoxSlideBtn).setOnCheckedListener(object : SlideButton.OnCheckedListener {
            override fun onCheckedChanged(checked: Boolean) {
                applyPlayBox(checked)
            }
        })
        view!!.findViewById<RelativeLayout>(R.id.playBoxSetting).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // A row tap flips the switch and applies the new state itself.
                view!!.findViewById<SettingsSlideButton>(R.id.playBoxSlideBtn).setChecked(!view!!.findViewById<SettingsSlideButton>(R.id.playBoxSlideBtn).getIsChecked())
                applyPlayBox(view!!.findViewById<SettingsSlideButton>(R.id.playBoxSlideBtn).getIsChecked())
            }
        })
    }

    private fun applyPlayBox(enabled: Boolean) {
        SettingsEvents.reportToolboxSetting(enabled)
        BoosterPrefs.setPlayBoxEnabled(enabled)
    }

    override fun onToggled(enabled: Boolean) {
        view?.findViewById<RelativeLayout>(R.id.playBoxSetting)?.let {
            // Disables the row and all its children together, not only the switch.
            ViewGroupExt.setEnabledRecursive(it, enabled)
        }
    }
}
