/*
 * Offers two rows, a memory cleanup white list and optimization details, and each opens its screen
 * in a way chosen by orientation. In portrait a row starts a separate activity. Otherwise it asks
 * the navigator given through attachNavigator to swap in the matching fragment. A parent enables
 * or disables both rows through onToggled.
 */
package com.xiaomi.gameboosterglobal.setting.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.xiaomi.fragment.FragmentCallback
import com.xiaomi.gameboosterglobal.R
import com.xiaomi.gameboosterglobal.base.BaseFragment
import com.xiaomi.gameboosterglobal.common.ui.NavigatorAware
import com.xiaomi.gameboosterglobal.common.storage.prefs.AppPrefs
import com.xiaomi.gameboosterglobal.util.ViewGroupExt
import com.xiaomi.gameboosterglobal.util.ViewUtils
import kotlinx.android.synthetic.main.fragment_settings_experience.*

class SettingsExperienceFragment : BaseFragment(), NavigatorAware, ToggleListener {

    // Set only by attachNavigator; while it is null, non-portrait taps do nothing.
    private var delegate: FragmentCallback? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_settings_experience, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupClickActions()
    }

    private fun setupClickActions() {
        ViewUtils.setOnClickListeners({
            if (AppPrefs.isOrientationPortrait()) {
                activity?.let {
                    MemoryCleanupWhiteListSettingsActivity.launch(it)
                }
            } else {
                // A new fragment instance is built on every tap, so nothing carries over from an
                // earlier visit.
                delegate?.onFragmentChanged(SettingsWhiteListFragment())
            }
        }, whiteListSetting)

        ViewUtils.setOnClickListeners({
            if (AppPrefs.isOrientationPortrait()) {
                activity?.let {
                    OptimizationDetailSettingsActivity.start(it)
                }
            } else {
                delegate?.onFragmentChanged(SettingsOptimizationDetailFragment())
            }
        }, optimizationSettings)
    }

    override fun attachNavigator(delegate: FragmentCallback) {
        this.delegate = delegate
    }

    // Both rows are guarded with ?.let because the synthetic views are null while the fragment has
    // no view.
    override fun onToggled(enabled: Boolean) {
        whiteListSetting?.let { ViewGroupExt.setEnabledRecursive(it, enabled) }
        optimizationSettings?.let { ViewGroupExt.setEnabledRecursive(it, enabled) }
    }

}
