/*
 * Shows the advanced settings entry as one clickable row. A click reports an event and, in
 * portrait, opens GameListSettingsActivity. As a ToggleListener, it enables or disables that row
 * and every view inside it when the host forwards a game mode change.
 */
package com.xiaomi.gameboosterglobal.setting.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.xiaomi.gameboosterglobal.R
import com.xiaomi.gameboosterglobal.statistics.events.SettingsEvents
import com.xiaomi.gameboosterglobal.util.ViewGroupExt
import com.xiaomi.gameboosterglobal.util.ViewUtils
import com.xiaomi.gameboosterglobal.base.BaseFragment
import com.xiaomi.gameboosterglobal.common.storage.prefs.AppPrefs

class SettingsAdvancedFragment : BaseFragment(), ToggleListener {
    
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_settings_advanced, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initAdvancedSetting()
    }

    private fun initAdvancedSetting() {
        val advancedSetting: RelativeLayout = requireView().findViewById(R.id.advancedSetting)
        ViewUtils.setOnClickListeners(
            listener = {
                SettingsEvents.reportAdvanceClick()
                if (AppPrefs.isOrientationPortrait()) {
                    activity?.let { GameListSettingsActivity.launch(it) }
                }
            },
            views = *arrayOf(advancedSetting)
        )
    }
    
    override fun onToggled(isEnabled: Boolean) {
        // view is null before onCreateView or after the view is destroyed, so a toggle arriving
        // then is ignored.
        view?.findViewById<RelativeLayout>(R.id.advancedSetting)?.let {
            child -> ViewGroupExt.setEnabledRecursive(child, isEnabled) }
    }
}
