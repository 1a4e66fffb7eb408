/*
 * A full-screen overlay that asks the user to confirm a hang-up action, with the confirm button
 * held disabled for a five-second countdown. The constructor inflates the layout, wires the
 * container, confirm and cancel clicks, and starts `countdownTask` on a `Handler`; the task
 * re-posts itself each second until `countdown` reaches zero. Every click path ends in
 * `dismiss()`, which plays the exit animation on `illustrationPanel` and, once it ends, removes
 * this view from its parent. Callers set the confirm action, attach the view, then may call
 * `startEnterAnimation()` and `setPanelWidth()`.
 */
package com.xiaomi.gameboosterglobal.toolbox.facility

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.TextView
import com.xiaomi.gameboosterglobal.R
import com.xiaomi.gameboosterglobal.util.DisplayUtils
import com.xiaomi.gameboosterglobal.util.GameLog
import com.xiaomi.gameboosterglobal.util.NullSafeUtil
import com.xiaomi.gameboosterglobal.util.ViewUtils

class HangUpAlterView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(
    context,
    attrs,
    defStyleAttr
) {

    lateinit var illustrationPanel: View
    lateinit var confirmButton: TextView
    lateinit var bottomMargin: View

    private var confirmAction: Runnable? = null
    private var cancelAction: Runnable? = null
    private var handler: Handler? = null
    /**
     * Seconds left before confirm is allowed; read by both `initViews` and `countdownTask`, so it
     * must be set before `initViews` runs.
     */
    private var countdown: Int = 0

    companion object {
        val TAG: String = "HangUpAlterView"
    }

    // Counts down once a second, then enables the confirm button
    private val countdownTask = object : Runnable {
        override fun run() {
            // Decrementing before the check means that, starting from 5, the label shows 4, 3, 2,
            // 1 on successive ticks and the button unlocks on the fifth tick, five seconds after
            // construction.
            countdown--
            if (countdown == 0) {
                confirmButton.isEnabled = true
                confirmButton.text = resources.getString(R.string.gamebox_positive_button_text)
                confirmButton.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.gbg_hang_up_txt_confirm_enabled
                    )
                )
            } else {
                confirmButton.text = resources.getString(
                    R.string.gamebox_positive_button_text_format,
                    countdown
                )
                // The task re-posts only while the count is non-zero, so the chain ends by itself
                // once the button is enabled.
                handler!!.postDelayed(this, 1000L)
            }
        }
    }

    init {
        countdown = 5
        initViews(context)
    }

    private fun initViews(context: Context) {

        // Passing `this` as the root attaches the inflated children directly to this
        // `FrameLayout`.
        val layout = View.inflate(context, R.layout.hang_up_alert_layout, this)

        illustrationPanel = layout.findViewById(R.id.illustrationPanel)
        confirmButton = layout.findViewById(R.id.confirm)
        bottomMargin = layout.findViewById(R.id.bottomMargin)

        // A tap on the container closes the overlay without running either action.
        ViewUtils.setOnClickListeners({
            GameLog.logInfo(TAG, "exit without operation")
            dismiss()
        }, layout.findViewById<View>(R.id.container))

        ViewUtils.setOnClickListeners({
            // The action runs before the exit animation starts, not after the view is removed, so
            // the button is disabled first and a second tap during the animation does nothing.
            confirmButton.isEnabled = false
            NullSafeUtil.runSafely(this@HangUpAlterView.confirmAction)
            dismiss()
        }, confirmButton)

        // `cancelAction` has no setter here, so unless it is assigned elsewhere in this class it
        // stays null and the cancel button just dismisses.
        ViewUtils.setOnClickListeners({
            NullSafeUtil.runSafely(this@HangUpAlterView.cancelAction)
            dismiss()
        }, layout.findViewById<View>(R.id.cancel))

            // The button starts disabled, with the countdown label showing the initial 5.
            confirmButton.isEnabled = false
            confirmButton.text = resources.getString(
                R.string.gamebox_positive_button_text_format,
                countdown
            )
            handler = Handler(Looper.myLooper())
            // The first tick fires one second after construction, on the looper of the
            // constructing thread.
            handler!!.postDelayed(countdownTask, 1000)

    }

    private fun dismiss() {
        // Removal is deferred to the end of the exit animation, so the panel stays visible while
        // it slides out.
        val action = Runnable {
            val parent = getParent()
            if (parent != null) {
                ViewUtils.removeSafely(parent as ViewGroup, this@HangUpAlterView)
            }
        }

        val animation = AnimationUtils.loadAnimation(
            getContext(),
            R.anim.monitor_activity_open_exit_bottom
        )
        animation.setAnimationListener(EndActionListener(action))
        illustrationPanel.startAnimation(animation)
    }

    /**
     * Returns `this` so the call can be chained while building the view.
     */
    fun setConfirmAction(confirmAction: Runnable): HangUpAlterView {
        this.confirmAction = confirmAction
        return this
    }


    fun startEnterAnimation() {
        val animation = AnimationUtils.loadAnimation(
            getContext(),
            R.anim.monitor_activity_open_enter_bottom
        )
        illustrationPanel.startAnimation(animation)
    }


    /**
     * Sets the panel width and pulls the `bottomMargin` view down by a 9 dp negative margin,
     * changing the existing layout params in place.
     */
    fun setPanelWidth(width: Int) {
        illustrationPanel.layoutParams.width = width
        (bottomMargin.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin =
            -DisplayUtils.dpToPx(context, 9)
        illustrationPanel.postInvalidate()
    }


    /**
     * Adapts a `Runnable` into an `AnimationListener` that acts only on animation end.
     */
    private class EndActionListener(private val runnable: Runnable) :
        Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation) {}

        override fun onAnimationEnd(animation: Animation) {
            runnable.run()
        }

        override fun onAnimationRepeat(animation: Animation) {}
    }


}
