/*
 * A full-screen overlay that walks the user through two guide steps. The constructor inflates the
 * layout, wires one click handler and starts the two looping side arrows. The first tap runs
 * firstGuidingTask, then fades the root out, swaps the first-step views for a bouncing down arrow
 * and second-step texts, and fades it back in. Any later tap runs exitCallback, which the owner
 * uses to record the step and remove this view. Child views are found through getCachedView so
 * each id is searched only once.
 */
package com.xiaomi.gameboosterglobal.toolbox.windowmanager

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.view.animation.TranslateAnimation
import com.xiaomi.gameboosterglobal.R
import com.xiaomi.gameboosterglobal.util.ViewUtils

class ToolBoxGuide @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    /**
     * Created on first use by getCachedView.
     */
    private var viewsById: HashMap<Int, View>? = null
    /**
     * Switches the click handler from advancing the guide to exiting it.
     */
    private var firstStepDone = false

    /**
     * Both are set by the owner after construction; null is tolerated because they are invoked
     * with ?.run.
     */
    var firstGuidingTask: Runnable? = null
    var exitCallback: Runnable? = null

    /**
     * Lazy, so resources are read only when the first fade starts.
     */
    private val animDuration: Long by lazy {
        context.resources.getInteger(R.integer.game_box_anim_duration).toLong()
    }

    init {
        setupViews(context)
        setupClickHandler()
        startArrowAnimations()
    }

    private fun setupViews(context: Context) {
        View.inflate(context, R.layout.gb_tool_box_guide, this)
        // Black at alpha 0xB3 (179 of 255), which dims the screen to about 70%.
        setBackgroundColor(Color.parseColor("#B3000000"))
        val nextStepButton = getCachedView(R.id.respondingButton) as TextView
        // Underlines the button text by adding the flag to the existing paint flags.
        nextStepButton.paintFlags = nextStepButton.paintFlags or Paint.UNDERLINE_TEXT_FLAG
    }

    // The first tap switches to the second guide step, any later tap exits the guide.
    private fun setupClickHandler() {
        // Registered on the button, the root and the guide itself, so a tap anywhere counts.
        // firstStepDone is set before the fade starts, so a tap during the fade already goes to
        // the exit branch.
        ViewUtils.setOnClickListeners({ 
            if (!firstStepDone) {
                firstGuidingTask?.run()
                firstStepDone = true
                (getCachedView(R.id.root) as RelativeLayout)
                    .animate()
                    .alpha(0f)
                    .withEndAction({
                        (getCachedView(R.id.firstStepIllustrate) as RelativeLayout).visibility = View.GONE
                        (getCachedView(R.id.firstStepDesc) as TextView).visibility = View.GONE
                        (getCachedView(R.id.swipeDownArrow) as ImageView).visibility = View.VISIBLE
                        (getCachedView(R.id.swipeDownArrow) as ImageView).startAnimation(createVerticalAnimation())
                        (getCachedView(R.id.root) as RelativeLayout)
                            .animate()
                            .alpha(1f)
                            .withStartAction({
                                (getCachedView(R.id.firstStepTitle) as TextView).setText(R.string.gb_tb_guide_second_step_title)
                                (getCachedView(R.id.respondingButton) as TextView).setText(R.string.gb_tb_guide_second_step_button)
                            })
                            .setDuration(animDuration)
                            .start()
                    })
                    .setDuration(animDuration)
                    .start()
            } else {
                exitCallback?.run()
            }
        }, getCachedView(R.id.respondingButton), getCachedView(R.id.root), this)
    }

    /**
     * Both side arrows loop from construction until the view is removed.
     */
    private fun startArrowAnimations() {
        (getCachedView(R.id.swipeLeftArrow) as ImageView).startAnimation(createSwipeLeftAnimation())
        (getCachedView(R.id.swipeRightArrow) as ImageView).startAnimation(createSwipeRightAnimation())
    }

    /**
     * Moves the arrow down by 30% of its own height and back again, 1500 ms each way, with no end.
     */
    private fun createVerticalAnimation(): TranslateAnimation {
        val animation = TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 0.3f
        )
        animation.repeatCount = Animation.INFINITE
        animation.repeatMode = Animation.REVERSE
        animation.duration = 1500
        return animation
    }

    /**
     * Slides the arrow right by half its own width and back, 1500 ms each way, repeating.
     */
    private fun createSwipeRightAnimation(): TranslateAnimation {
        val animation = TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 0f
        )
        animation.repeatCount = Animation.INFINITE
        animation.repeatMode = Animation.REVERSE
        animation.duration = 1500
        return animation
    }

    /**
     * Mirror of the right swipe: slides left by half its own width and back.
     */
    private fun createSwipeLeftAnimation(): TranslateAnimation {
        val animation = TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, -0.5f,
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 0f
        )
        animation.repeatCount = Animation.INFINITE
        animation.repeatMode = Animation.REVERSE
        animation.duration = 1500
        return animation
    }

    // Looks a child view up once and keeps it for later calls.
    fun getCachedView(id: Int): View {
        // If an id is not in the layout, findViewById yields null and the !! below throws
        // NullPointerException.
        if (viewsById == null) viewsById = HashMap()
        var view: View? = viewsById!![id]
        if (view == null) {
            view = findViewById(id)
            viewsById!![id] = view
        }
        return view!!
    }
}
