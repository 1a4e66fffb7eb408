/*
 * Shows the optimization settings screen: network and audio switches stored in BoosterPrefs, and a
 * performance switch driven through a bound IFeedbackControl service. onActivityCreated restores
 * the stored switches, attaches listeners, shows the loading view and binds the service. The
 * connection callback reads the mode, then refreshOptimizeGameStateView updates the performance
 * row and hides the loading view. thermalMode and feedbackService are the shared state that gates
 * every performance change, and onDestroy unbinds the service.
 */
package com.xiaomi.gameboosterglobal.setting.ui

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.miui.feedbackcontrol.IFeedbackControl
import com.xiaomi.fragment.FragmentCallback
import com.xiaomi.gameboosterglobal.R
import com.xiaomi.gameboosterglobal.base.BaseFragment
import com.xiaomi.gameboosterglobal.common.ui.NavigatorAware
import com.xiaomi.gameboosterglobal.common.storage.prefs.BoosterPrefs
import com.xiaomi.gameboosterglobal.common.view.LoadingView
import com.xiaomi.gameboosterglobal.common.view.SettingsSlideButton
import com.xiaomi.gameboosterglobal.common.view.SlideButton
import com.xiaomi.gameboosterglobal.util.GameLog
import com.xiaomi.gameboosterglobal.util.ViewUtils

class SettingsOptimizationDetailFragment : BaseFragment(), NavigatorAware {
    /**
     * Set on connect and cleared on disconnect; while it is null, the safe calls through it skip
     * every performance read and write.
     */
    private var feedbackService: IFeedbackControl? = null
    /**
     * Stays 0 until getMode succeeds, so a failed or missing connection leaves the performance row
     * untouched and setOptimizeGame inert.
     */
    private var thermalMode: Int = 0
    private var delegate: FragmentCallback? = null
    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // If the binder yields no interface, the callback returns before refreshing, so the
            // loading view stays visible.
            val iFeedback = IFeedbackControl.Stub.asInterface(service) ?: return
            feedbackService = iFeedback
            // A failing remote call is logged and thermalMode keeps its previous value; the view
            // refresh below still runs.
            try {
                thermalMode = iFeedback.getMode()
            } catch (e: Exception) {
                GameLog.logErrorWithThrowable(TAG, "get optimizeVersion failed!", e)
            }
            GameLog.logDebug(TAG, "thermalMode = $thermalMode")
            refreshOptimizeGameStateView()
        }

        override fun onServiceDisconnected(name: ComponentName) {
            feedbackService = null
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_settings_optimization_detail, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Stored states are set before initClickListeners registers listeners, so restoring them
        // cannot feed back into the setters. Loading is shown before binding because only the
        // connection callback hides it.
        initSlideButtons()
        initClickListeners()
        showLoading()
        bindFeedbackService()
    }

    private fun initSlideButtons() {
        view!!.findViewById<SettingsSlideButton>(R.id.networkOptimizationSlideBtn).setChecked(BoosterPrefs.isNetworkOptimizationEnabled())
        view!!.findViewById<SettingsSlideButton>(R.id.audioOptimizationSlideBtn).setChecked(BoosterPrefs.isAudioOptimizationEnabled())
        // These safe calls, unlike the assertions above, tolerate a layout without a title or back
        // button.
        view?.findViewById<TextView>(R.id.actionBarTitle)?.run {
            text = getString(R.string.optimization_settings)
        }
        view?.findViewById<ImageView>(R.id.backBtn)?.run {
            ViewUtils.setOnClickListeners({
                // Does nothing until attachNavigator has supplied a callback.
                delegate?.onRefresh()
            }, this)
        }
    }

    private fun initClickListeners() {
        view!!.findViewById<SettingsSlideButton>(R.id.performanceOptimizationSlideBtn).setOnCheckedListener(object : SlideButton.OnCheckedListener {
            override fun onCheckedChanged(checked: Boolean) {
                setOptimizeGame(checked)
            }
        })
        view!!.findViewById<RelativeLayout>(R.id.performanceOptimizationSetting).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Tapping the whole row flips the switch and applies the new state directly,
                // rather than waiting for the switch's own listener.
                view!!.findViewById<SettingsSlideButton>(R.id.performanceOptimizationSlideBtn).setChecked(!view!!.findViewById<SettingsSlideButton>(R.id.performanceOptimizationSlideBtn).getIsChecked())
                setOptimizeGame(view!!.findViewById<SettingsSlideButton>(R.id.performanceOptimizationSlideBtn).getIsChecked())
            }
        })
        view!!.findViewById<SettingsSlideButton>(R.id.networkOptimizationSlideBtn).setOnCheckedListener(object : SlideButton.OnCheckedListener {
            override fun onCheckedChanged(checked: Boolean) {
                setNetworkOptimization(checked)
            }
        })
        view!!.findViewById<RelativeLayout>(R.id.networkOptimizationSetting).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                view!!.findViewById<SettingsSlideButton>(R.id.networkOptimizationSlideBtn).setChecked(!view!!.findViewById<SettingsSlideButton>(R.id.networkOptimizationSlideBtn).getIsChecked())
                setNetworkOptimization(view!!.findViewById<SettingsSlideButton>(R.id.networkOptimizationSlideBtn).getIsChecked())
            }
        })
        view!!.findViewById<SettingsSlideButton>(R.id.audioOptimizationSlideBtn).setOnCheckedListener(object : SlideButton.OnCheckedListener {
            override fun onCheckedChanged(checked: Boolean) {
                setAudioOptimization(checked)
            }
        })
        view!!.findViewById<RelativeLayout>(R.id.audioOptimizationSetting).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                view!!.findViewById<SettingsSlideButton>(R.id.audioOptimizationSlideBtn).setChecked(!view!!.findViewById<SettingsSlideButton>(R.id.audioOptimizationSlideBtn).getIsChecked())
                setAudioOptimization(view!!.findViewById<SettingsSlideButton>(R.id.audioOptimizationSlideBtn).getIsChecked())
            }
        })
    }

    /**
     * Forwards the switch state to the remote service. Any other mode, a null service or a thrown
     * exception leaves the device setting unchanged.
     */
    private fun setOptimizeGame(enabled: Boolean) {
        // Game optimization can only be changed in mode 2
        if (thermalMode == 2) {
            try {
                feedbackService?.setEnabled(enabled)
            } catch (e: Exception) {
                GameLog.logErrorWithThrowable(TAG, "setEnableOptimizeGame: $enabled failed!", e)
            }
        }
    }

    /**
     * Network and audio switches only persist to local preferences and need no service.
     */
    private fun setNetworkOptimization(enabled: Boolean) {
        BoosterPrefs.setNetworkOptimizationEnabled(enabled)
    }

    private fun setAudioOptimization(enabled: Boolean) {
        BoosterPrefs.setAudioOptimizationEnabled(enabled)
    }

    /**
     * Called only from the connection callback. In mode 2 the switch is set from isSupported(), or
     * false when the service is null, and the row is made visible. In other modes the row keeps
     * its layout visibility. hideLoading runs in every case, including after a logged failure.
     */
    private fun refreshOptimizeGameStateView() {
        if (thermalMode == 2) {
            try {
                view!!.findViewById<SettingsSlideButton>(R.id.performanceOptimizationSlideBtn).setChecked(feedbackService?.isSupported() ?: false)
                view!!.findViewById<RelativeLayout>(R.id.performanceOptimizationSetting)?.run {
                    visibility = View.VISIBLE
                }
            } catch (e: Exception) {
                GameLog.logErrorWithThrowable(TAG, "get isEnableOptimizeGame failed!", e)
            }
        }
        hideLoading()
    }

    private fun bindFeedbackService() {
        val intent = Intent()
        // Binds by explicit package and class name; BIND_AUTO_CREATE starts the service if needed.
        // With no attached activity nothing is bound.
        intent.setClassName("com.miui.powerkeeper", "com.miui.powerkeeper.feedbackcontrol.FeedbackControlService")
        activity?.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
    }

    private fun unbindFeedbackService() {
        try {
            // Errors such as unbinding a connection that was never bound are caught and logged, so
            // destruction continues.
            activity?.unbindService(serviceConnection)
        } catch (e: Exception) {
            GameLog.logErrorWithThrowable(TAG, "unbindFeedBackService failed!", e)
        }
    }

    override fun attachNavigator(callback: FragmentCallback) {
        delegate = callback
    }

    private fun showLoading() {
        // Both loading helpers require the view to exist and the layout to contain loadingView.
        val loadingView = view!!.findViewById<LoadingView>(R.id.loadingView)
        loadingView.visibility = View.VISIBLE
    }

    private fun hideLoading() {
        val loadingView = view!!.findViewById<LoadingView>(R.id.loadingView)
        loadingView.visibility = View.GONE
    }

    override fun onDestroy() {
        super.onDestroy()
        unbindFeedbackService()
    }

    companion object {
        private val TAG = SettingsOptimizationDetailFragment::class.java.simpleName
    }
}
