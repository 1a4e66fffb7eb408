/*
 * Draws a landscape tab strip of five text labels and keeps one selected, hiding the dividers that
 * touch it. selectTab is the single path for both the initial General selection and clicks. It
 * resets every label and divider, marks the chosen tab, re-applies the feature switch to the
 * Advanced tab, records selectedTab and notifies the host. onToggled enables or disables every tab
 * except General, and the host listener is picked up from the context in onAttach.
 */
package com.xiaomi.gameboosterglobal.setting.ui

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.xiaomi.gameboosterglobal.R
import com.xiaomi.gameboosterglobal.base.BaseFragment
import com.xiaomi.gameboosterglobal.statistics.events.SettingsEvents
import com.xiaomi.gameboosterglobal.util.FeatureSwitch

class SettingsTabFragment : BaseFragment(), View.OnClickListener, ToggleListener {

    private var tabListener: OnTabSelectedListener? = null
    /**
     * -1 matches no tab, so the first selectTab call always runs.
     */
    private var selectedTab = -1

    interface OnTabSelectedListener {
        fun onTabSelected(tab: Int)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_settings_tab_land, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Runs before selectTab so Advanced is hidden from the start; selectTab calls it again
        // after re-showing the dividers.
        hideAdvancedIfDisabled()
        selectTab(TAB_GENERAL)
        initTabClicks()
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        attachListener(context)
    }

    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        attachListener(activity)
    }

    /**
     * Both onAttach overloads land here. A host that does not implement OnTabSelectedListener
     * leaves tabListener null, and selections are then not reported.
     */
    private fun attachListener(context: Context?) {
        tabListener = context as? OnTabSelectedListener
    }

    private fun hideAdvancedIfDisabled() {
        if (!FeatureSwitch.isEnabled()) {
            view?.findViewById<TextView>(R.id.advanced)?.run {
                visibility = View.GONE
            }
            view?.findViewById<View>(R.id.advancedDivider)?.run {
                visibility = View.GONE
            }
        }
    }

    private fun initTabClicks() {
        view!!.findViewById<TextView>(R.id.general).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.experience).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.tools).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.dnd).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.advanced).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.general -> {
                selectTab(TAB_GENERAL)
            }
            R.id.experience -> {
                selectTab(TAB_EXPERIENCE)
            }
            R.id.tools -> {
                selectTab(TAB_TOOLS)
            }
            R.id.dnd -> {
                selectTab(TAB_DND)
            }
            R.id.advanced -> {
                // The advanced click is reported even when that tab is already selected, because
                // the repeat check happens inside selectTab.
                SettingsEvents.reportAdvanceClick()
                selectTab(TAB_ADVANCED)
            }
        }
    }

    /**
     * General stays enabled whatever the flag, so it remains reachable when the others are turned
     * off.
     */
    override fun onToggled(enabled: Boolean) {
        view?.findViewById<TextView>(R.id.experience)?.run {
            isEnabled = enabled
        }
        view?.findViewById<TextView>(R.id.tools)?.run {
            isEnabled = enabled
        }
        view?.findViewById<TextView>(R.id.dnd)?.run {
            isEnabled = enabled
        }
        view?.findViewById<TextView>(R.id.advanced)?.run {
            isEnabled = enabled
        }
    }

    private fun selectTab(tab: Int) {
        // Re-selecting the current tab skips all view work and the listener call.
        if (selectedTab == tab) {
            return
        }
        arrayOf<TextView?>(
                view!!.findViewById(R.id.general),
                view!!.findViewById(R.id.experience),
                view!!.findViewById(R.id.tools),
                view!!.findViewById(R.id.dnd),
                view!!.findViewById(R.id.advanced)
        ).forEach {
            it?.isSelected = false
        }
        arrayOf<View?>(
                view!!.findViewById(R.id.performanceDivider),
                view!!.findViewById(R.id.toolsDivider),
                view!!.findViewById(R.id.dndDivider),
                view!!.findViewById(R.id.advancedDivider)
        ).forEach {
            // Every divider is shown first to clear the previous tab's hidden ones. For example,
            // moving from Tools to DND reshows toolsDivider and hides dndDivider and
            // advancedDivider.
            it!!.visibility = View.VISIBLE
        }

        // Dividers next to the selected tab are hidden
        var tabView: View? = null
        val invisibleDividers = mutableListOf<View>()
        when (tab) {
            TAB_GENERAL -> {
                tabView = view!!.findViewById(R.id.general)
                invisibleDividers += view!!.findViewById<View>(R.id.performanceDivider)
            }
            TAB_EXPERIENCE -> {
                tabView = view!!.findViewById(R.id.experience)
                invisibleDividers += view!!.findViewById<View>(R.id.performanceDivider)
                invisibleDividers += view!!.findViewById<View>(R.id.toolsDivider)
            }
            TAB_TOOLS -> {
                tabView = view!!.findViewById(R.id.tools)
                invisibleDividers += view!!.findViewById<View>(R.id.toolsDivider)
                invisibleDividers += view!!.findViewById<View>(R.id.dndDivider)
            }
            TAB_DND -> {
                tabView = view!!.findViewById(R.id.dnd)
                invisibleDividers += view!!.findViewById<View>(R.id.dndDivider)
                invisibleDividers += view!!.findViewById<View>(R.id.advancedDivider)
            }
            TAB_ADVANCED -> {
                tabView = view!!.findViewById(R.id.advanced)
                invisibleDividers += view!!.findViewById<View>(R.id.advancedDivider)
            }
        }
        tabView?.isSelected = true
        invisibleDividers.forEach {
            // INVISIBLE rather than GONE keeps each divider's space, so the labels do not shift
            // between selections.
            it.visibility = View.INVISIBLE
        }
        // The Advanced divider stays hidden with its tab.
        hideAdvancedIfDisabled()

        selectedTab = tab
        // The listener receives one of the TAB_ constants, 0 to 4.
        tabListener?.onTabSelected(tab)
    }

    companion object {
        private const val TAB_GENERAL = 0
        private const val TAB_EXPERIENCE = 1
        private const val TAB_TOOLS = 2
        private const val TAB_DND = 3
        private const val TAB_ADVANCED = 4
    }
}
