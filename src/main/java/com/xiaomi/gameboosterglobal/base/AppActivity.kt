/*
 * Base activity that picks the screen orientation and either a transparent status bar or
 * fullscreen before its content appears. It registers for network callbacks only when a subclass
 * opts in, and unregisters in onDestroy. Coroutines launched on it run on the main thread under a
 * job created at the end of onCreate and cancelled in onDestroy. On first resume it pushes the
 * action bar below the status bar.
 */
package com.xiaomi.gameboosterglobal.base

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.ViewGroup
import com.xiaomi.gameboosterglobal.R
import com.xiaomi.gameboosterglobal.common.app.GameApp
import com.xiaomi.gameboosterglobal.common.net.NetObserver
import com.xiaomi.gameboosterglobal.common.net.NetWatcher
import com.xiaomi.gameboosterglobal.common.storage.prefs.AppPrefs
import com.xiaomi.gameboosterglobal.util.SystemUiUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

abstract class AppActivity : AppCompatActivity(), NetWatcher.NetChangeListener, CoroutineScope {

    /**
     * Set on first resume, so the action bar margin is worked out once per activity instance.
     */
    private var marginsApplied = false
    /**
     * Read by coroutineContext, so launching before onCreate has created it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var job: Job
    /**
     * True selects a transparent status bar with the action bar offset below it; false selects
     * fullscreen with no offset.
     */
    private var statusBarPadding = true
    private val viewCache = HashMap<Int, View>()

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    fun isStatusBarPadding() = statusBarPadding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (needsNetWatch()) {
            GameApp.registerListener(applicationContext, this)
        }
        // An override beats the forced-orientation preference: an override of SENSOR_LANDSCAPE
        // sets landscape and clears statusBarPadding, while PORTRAIT keeps it.
        if (getRequestedOrientationOverride() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            requestedOrientation = getRequestedOrientationOverride()
            statusBarPadding = getRequestedOrientationOverride() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else if (shouldForceOrientation()) {
            if (AppPrefs.isOrientationPortrait()) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            } else {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                statusBarPadding = false
            }
        }
        // Runs after the orientation branch because it reads the statusBarPadding chosen there.
        applySystemBarMode()
        SystemUiUtils.hideNavigation(this)
        job = Job()
    }

    override fun onResume() {
        super.onResume()
        // Runs after the subclass's onCreate body has finished, so a layout it set is already
        // there to search.
        applyActionBarMargin()
        // Applies the bar mode again half a second after each resume; destroying the activity
        // first cancels this.
        launch {
            delay(500)
            applySystemBarMode()
        }
    }

    private fun applyActionBarMargin() {
        if (marginsApplied) {
            return
        }
        // Set before the lookup, so if the layout has no R.id.actionbar there is no retry on later
        // resumes.
        marginsApplied = true
        if (statusBarPadding) {
            val actionbar = findViewById<ViewGroup>(R.id.actionbar)
            if (actionbar != null) {
                // The cast requires the action bar's parent to supply margin layout params, or it
                // throws ClassCastException.
                val params = actionbar.layoutParams as ViewGroup.MarginLayoutParams
                // The top margin becomes status bar height plus extra: 24 px plus an extra of 8
                // gives 32 px. The other three margins keep their values.
                params.setMargins(
                    params.leftMargin,
                    SystemUiUtils.getStatusBarHeight(this) + getExtraTopMargin(),
                    params.rightMargin,
                    params.bottomMargin
                )
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // needsNetWatch must answer the same as in onCreate, so registration and unregistration
        // stay paired.
        if (needsNetWatch()) {
            GameApp.unregisterListener(this)
        }
        job.cancel()
    }

    private fun applySystemBarMode() {
        if (statusBarPadding) {
            SystemUiUtils.setTransparentStatusBar(this)
        } else {
            SystemUiUtils.enterFullscreen(this)
        }
    }

    /**
     * Looks up a view by id, caching the result.
     */
    fun getCachedView(resid: Int): View? {
        // A null lookup is never cached, so a view added later is still found.
        var view: View? = viewCache[resid]
        if (view != null) {
            return view
        }
        view = findViewById(resid) ?: return null
        viewCache[resid] = view
        return view
    }

    override fun onNetChanged(action: NetObserver.NetAction) {}

    override fun onNetUnavailable() {}

    open fun shouldForceOrientation(): Boolean {
        return false
    }

    open fun getRequestedOrientationOverride(): Int {
        return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    }

    open fun getExtraTopMargin(): Int = 0

    /**
     * Whether this activity registers for network change callbacks.
     */
    open fun needsNetWatch(): Boolean = false
}
