/*
 * Manages the game toolbox overlay windows: the first-run guide, two top-corner swipe monitors,
 * the toolbox controller and an optional status-bar strip behind it. updateState picks either the
 * guide or the monitors. A monitor swipe calls onTopLineSwiped, which opens the controller, and
 * the controller's exit task hides it and brings the monitors back. The guide path opens the
 * controller instantly but hidden, and the guide's first tap reveals it. Every window shares one
 * mutable layoutParams object, so each show path rewrites the fields it needs before calling
 * addView.
 */
package com.xiaomi.gameboosterglobal.toolbox.windowmanager

import android.content.Context
import android.database.ContentObserver
import android.graphics.PixelFormat
import android.support.v4.content.ContextCompat
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.view.animation.DecelerateInterpolator
import com.xiaomi.gameboosterglobal.R
import com.xiaomi.gameboosterglobal.common.storage.prefs.BoosterPrefs
import com.xiaomi.gameboosterglobal.util.GameLog
import com.xiaomi.gameboosterglobal.util.SystemUtils
import com.xiaomi.gameboosterglobal.util.ToastUtil
import com.xiaomi.gameboosterglobal.util.ViewUtils
import com.xiaomi.gameboosterglobal.toolbox.control.ToolBoxControllerView

class FloatAssistant(private val context: Context) : ToolBoxAssistant {

    /**
     * Keeps openToolBox from adding a second controller window and gates hideToolBox; it is
     * cleared only once the controller view has been removed.
     */
    private var toolBoxShown = false
    /**
     * Keeps showMonitors from adding the monitor pair twice; removeMonitors clears it.
     */
    private var monitorsShown = false
    private var controllerView: ToolBoxControllerView? = null
    private var backgroundView: View? = null
    private var guide: ToolBoxGuide? = null
    private var leftMonitor: TopLineMonitor? = null
    private var rightMonitor: TopLineMonitor? = null
    private var settingsObserver: ContentObserver? = null
    /**
     * Reused for every addView here; a field a show path leaves unset keeps whatever the previous
     * window set, such as windowAnimations or width.
     */
    private val layoutParams: WindowManager.LayoutParams = WindowManager.LayoutParams()
    private val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

    /**
     * Read fresh on each access, so it follows rotation between calls.
     */
    private val isPortraitScreen: Boolean
        get() = ToastUtil.isPortrait(context)

    init {
        layoutParams.title = "FloatAssistantView"
    }

    // Shows the guide for the current orientation once, otherwise the edge monitors.
    fun updateState() {
        // Example: portrait, with the portrait guide already seen and the landscape guide not yet
        // seen: the first check is skipped, the second is skipped because isPortrait is true, so
        // the monitors show.
        val isPortrait = isPortraitScreen
        if (!BoosterPrefs.isToolBoxGuidePortraitShown()) {
            if (isPortrait) {
                showGuide(true)
                return
            }
        }
        if (!BoosterPrefs.isToolBoxGuideLandscapeShown()) {
            if (!isPortrait) {
                showGuide(false)
                return
            }
        }
        showMonitors()
    }

    /**
     * The toolbox is removed with immediate set, so no dismiss animation callback runs after
     * everything has been torn down.
     */
    fun dismissAll() {
        removeGuide()
        removeMonitors()
        hideToolBox(true)
    }

    /**
     * The controller is added before the guide, so the guide window stacks above it; the
     * controller stays GONE until firstGuidingTask makes it visible.
     */
    private fun showGuide(isPortrait: Boolean) {
        setMonitorLayoutParams()
        showToolBox()
        // Overwrites the size and gravity that openToolBox just used; in landscape the width is
        // the real screen width instead of MATCH_PARENT.
        layoutParams.gravity = Gravity.CENTER
        layoutParams.width = if (isPortraitScreen) ViewGroup.LayoutParams.MATCH_PARENT else SystemUtils.getRealScreenWidth(context)
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.windowAnimations = R.style.gamebox_anim_guide
        val newGuide = ToolBoxGuide(context)
        guide = newGuide
        GameLog.logInfo("GameBoxFloatViewAssistant", "addGuide$newGuide")
        windowManager.addView(newGuide, layoutParams)
        newGuide.firstGuidingTask = Runnable { controllerView?.visibility = View.VISIBLE }
        // The pref for the orientation the guide was shown in is recorded, so updateState will not
        // show that guide again.
        newGuide.exitCallback = Runnable {
            if (isPortrait) {
                BoosterPrefs.markToolBoxGuidePortraitShown()
            } else {
                BoosterPrefs.markToolBoxGuideLandscapeShown()
            }
            ViewUtils.removeSafely(windowManager, newGuide)
            collapseController()
        }
    }

    private fun removeGuide() {
        // Acts on the last guide created and does nothing if none has been shown.
        val g = guide ?: return
        ViewUtils.removeSafely(windowManager, g)
    }

    fun showMonitors() {
        if (monitorsShown) return
        setMonitorLayoutParams()
        val inflater = LayoutInflater.from(context)
        // Both corners use the same layout and differ only in the alignment passed to setup.
        val topLeft = inflater.inflate(R.layout.desktop_line_monitor_bold, null) as TopLineMonitor
        leftMonitor = topLeft.setup(this, true)
        val topRight = inflater.inflate(R.layout.desktop_line_monitor_bold, null) as TopLineMonitor
        rightMonitor = topRight.setup(this, false)
        for (v in arrayOf(leftMonitor!!, rightMonitor!!)) {
            // Each monitor's gravity comes from setup (top-start or top-end), and it is swapped
            // into the shared params before each add.
            layoutParams.gravity = v.gravity
            windowManager.addView(v, layoutParams)
        }
        monitorsShown = true
    }

    private fun setMonitorLayoutParams() {
        // Non-focusable overlay windows let key input keep going to the window underneath; x and y
        // are reset so earlier offsets don't carry over.
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
        layoutParams.format = PixelFormat.TRANSLUCENT
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
        layoutParams.gravity = Gravity.TOP or Gravity.START
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParams.x = 0
        layoutParams.y = 0
        // On notch screens, fullscreen and no-limits are added so the windows can reach into the
        // top area.
        if (SystemUtils.isNotchScreen()) {
            layoutParams.flags = layoutParams.flags or
                WindowManager.LayoutParams.FLAG_FULLSCREEN or
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS or
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
        }
    }

    fun showToolBox() {
        openToolBox(true)
    }

    override fun onTopLineSwiped() {
        openToolBox(false)
    }

    /**
     * instant is true on the guide path and false on a monitor swipe. When instant, the controller
     * starts GONE, gets only an exit animation, and the strip animation lasts 0 ms.
     */
    private fun openToolBox(instant: Boolean) {
        if (toolBoxShown) return
        val portrait = isPortraitScreen
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
        layoutParams.format = PixelFormat.TRANSLUCENT
        layoutParams.windowAnimations = if (instant) R.style.gamebox_anim_only_exit else R.style.gb_tool_box_anim
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL or Gravity.TOP
        val view = ToolBoxControllerView(context)
        if (instant) view.visibility = View.GONE
        view.inflateLayout(R.layout.gamebox_gridview)
        // Closing the controller returns to the monitor state.
        view.setExitTask(Runnable {
            hideToolBox()
            showMonitors()
        })
        view.show()
        toolBoxShown = true
        // The status-bar-height strip is only added on a portrait screen with force dark off.
        // It is added before the controller window.
        if (portrait && !SystemUtils.isForceDarkEnabled(view.context)) {
            val bg = View(view.context)
            bg.background = ContextCompat.getDrawable(bg.context, R.drawable.gb_bg_center_portrait)
            backgroundView = bg
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams.height = SystemUtils.getStatusBarHeight(view.context)
            val anim = AnimationUtils.loadAnimation(view.context, R.anim.monitor_activity_open_enter)
            anim.interpolator = DecelerateInterpolator()
            // The swipe path uses a third of the shared duration with integer division, so a
            // resource value of 300 gives 100 ms.
            anim.duration = if (instant) 0L else (context.resources.getInteger(R.integer.game_box_anim_duration) / 3).toLong()
            backgroundView!!.startAnimation(anim)
            windowManager.addView(backgroundView!!, layoutParams)
        }
        // Set after the strip because the strip overwrote width and height; in landscape the
        // controller gets the real screen size.
        layoutParams.width = if (portrait) ViewGroup.LayoutParams.MATCH_PARENT else SystemUtils.getRealScreenWidth(context)
        layoutParams.height = if (portrait) ViewGroup.LayoutParams.MATCH_PARENT else SystemUtils.getRealScreenHeight(context)
        windowManager.addView(view, layoutParams)
        controllerView = view
    }

    /**
     * Does nothing if no controller has been created.
     */
    fun collapseController() {
        controllerView?.refreshLayout()
    }

    private fun removeMonitors() {
        if (!monitorsShown) return
        ViewUtils.removeSafely(windowManager, leftMonitor)
        ViewUtils.removeSafely(windowManager, rightMonitor)
        monitorsShown = false
    }

    fun hideToolBox(immediate: Boolean = false) {
        // Does nothing unless a controller exists and is still marked shown.
        if (controllerView == null || !toolBoxShown) return
        if (settingsObserver != null) {
            val resolver = context.contentResolver
            resolver.unregisterContentObserver(settingsObserver!!)
            settingsObserver = null
        }
        try {
            // The immediate path removes the controller synchronously. Otherwise removal happens
            // in dismiss's callback, and toolBoxShown stays true until then, which blocks
            // openToolBox meanwhile.
            if (immediate) {
                controllerView!!.reset()
                ViewUtils.removeSafely(windowManager, controllerView)
                toolBoxShown = false
                removeBackgroundView()
            } else {
                controllerView!!.dismiss(Runnable {
                    ViewUtils.removeSafely(windowManager, controllerView)
                    toolBoxShown = false
                    removeBackgroundView()
                })
            }
        } catch (e: Exception) {
            GameLog.logError("GameBoxFloatViewAssistant", e.toString())
        }
    }

    private fun removeBackgroundView() {
        val bg = backgroundView ?: return
        // A strip with no parent is not attached, so removing it is skipped.
        if (bg.parent == null) return
        ViewUtils.removeSafely(windowManager, bg)
    }

    companion object {
        private val allowedDevices = ArrayList<String>()
        init {
            allowedDevices.add("cepheus")
        }
    }
}
