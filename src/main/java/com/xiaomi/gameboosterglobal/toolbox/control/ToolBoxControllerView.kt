/*
 * A FrameLayout that inflates a toolbox layout, fills a five-column grid with function items, and
 * animates the panel and its dimmed background in and out. inflateLayout must run first: it sets
 * the lateinit views and, through initEvent, the adapter, the size delegate, the touch listeners
 * and the SIM receiver. Touches on the grid and on the wrapper reach ToolBoxSizeDelegate only
 * while interactive is true, which show sets after a delay and dismiss and reset clear. A single
 * tap on the wrapper runs the exit task. While attached to a window, SIM state broadcasts refresh
 * the checked state of the first item from the mobile data setting.
 */
package com.xiaomi.gameboosterglobal.toolbox.control

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.content.IntentFilter
import android.graphics.Color
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.animation.AnimationUtils
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import com.xiaomi.gameboosterglobal.R
import com.xiaomi.gameboosterglobal.toolbox.GameBoxFunctionUtils
import com.xiaomi.gameboosterglobal.toolbox.GameBoxListAdapter
import com.xiaomi.gameboosterglobal.toolbox.PassingTouchGridView
import com.xiaomi.gameboosterglobal.toolbox.SimChangedReceiver
import com.xiaomi.gameboosterglobal.toolbox.windowmanager.ToolBoxAssistant
import com.xiaomi.gameboosterglobal.util.DisplayUtils
import com.xiaomi.gameboosterglobal.util.NullSafeUtil
import com.xiaomi.gameboosterglobal.util.ViewUtils

/**
 * Serves as the ToolBoxHost for the size delegate and the item click listener, exposing the exit
 * task, the delegate's orientation and contentPanel.
 */
class ToolBoxControllerView @kotlin.jvm.JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr),
        SimChangedReceiver.OnSimChangedListener, ToolBoxHost, ToolBoxAssistant {

    private var inflated = false
    lateinit var boxRoot: View
    lateinit var contentPanel: FrameLayout
    lateinit var boxWrapper: View
    lateinit var boxBgAlter: View
    lateinit var gameBoxBgLayer: View
    private lateinit var featureBox: PassingTouchGridView

    private lateinit var gameBoxAdapter: GameBoxListAdapter
    private var topMargin: Int = 0
    private var startMargin: Int = 0
    private var endMargin: Int = 0
    private lateinit var toolBoxSizeDelegate: ToolBoxSizeDelegate
    /**
     * Null until setExitTask is called, so a tap on the wrapper does nothing before then.
     */
    private var exitTask: Runnable? = null

    override fun getExitCallback(): Runnable? {
        return exitTask
    }

    private var simChangedReceiver: SimChangedReceiver? = null
    /**
     * Holds the application context, and all inflation, resource lookups and receiver registration
     * in this class go through it.
     */
    private val context: Context = context.applicationContext
    /**
     * Gates every touch forwarded to the size delegate. It becomes true only through the delayed
     * post in show, and it is cleared by reset and at the end of dismiss.
     */
    private var interactive: Boolean = false
    private var animDuration: Long = 0

    override fun isPortrait(): Boolean? {
        return toolBoxSizeDelegate.isPortrait
    }

    override fun getToolBoxPanel(): FrameLayout {
        return contentPanel
    }

    /**
     * Must be called before show, dismiss, reset or any touch, because those read lateinit fields
     * set here or in initEvent and would otherwise throw. The layout must contain every id looked
     * up below, including featureBox.
     */
    fun inflateLayout(layoutRes: Int) {
        inflated = true
        topMargin = DisplayUtils.dpToPx(context, 50)
        startMargin = DisplayUtils.dpToPx(context, 10)
        endMargin = DisplayUtils.dpToPx(context, 30)
        // The dismiss animations use this value directly, and show uses it three times over for
        // the background fade.
        animDuration = context.resources.getInteger(R.integer.game_box_anim_duration).toLong()

        LayoutInflater.from(context).inflate(layoutRes, this)

        boxRoot = findViewById<View>(R.id.boxRoot)
        contentPanel = findViewById<FrameLayout>(R.id.contentPanel)
        boxWrapper = findViewById<View>(R.id.boxWrapper)
        boxBgAlter = findViewById<View>(R.id.boxBgAlter)
        gameBoxBgLayer = findViewById<View>(R.id.gameBoxBgLayer)

        initEvent()
    }

    private fun initEvent() {
        featureBox = findViewById(R.id.featureBox)
        val itemList = GameBoxFunctionUtils.getFunctionItems(context).toMutableList()
        gameBoxAdapter = GameBoxListAdapter(context, itemList)
        // The delegate gets the adapter and this view as host, and whenever it expands or
        // collapses it toggles whether the grid passes touches through.
        toolBoxSizeDelegate = ToolBoxSizeDelegate(context, this, gameBoxAdapter, object : ToolBoxSizeDelegate.ExpandChangeListener {
            override fun onExpandChanged(expanded: Boolean) {
                // touch events are not passed through while the toolbox is expanded
                featureBox.passTouch = !expanded
            }
        })
        // One size drives both the adapter's item size and the grid's row height, so the items and
        // rows stay matched.
        var targetSize = toolBoxSizeDelegate.getTargetSize()
        gameBoxAdapter.setItemSize(targetSize)

        ViewUtils.runOnPreDrawOnce(featureBox) { featureBox.itemYHeight = targetSize }


        featureBox.numColumns = 5
        // Rows are spaced by half the delegate's padding, so a padding of 20 px gives 10 px
        // between rows.
        featureBox.verticalSpacing = toolBoxSizeDelegate.getBandagePadding() / 2
        featureBox.adapter = gameBoxAdapter
        featureBox.setOnItemClickListener(GameBoxFunctionUtils
                .createItemClickListener(context, gameBoxAdapter, this))
        // Touch tracking begins on the down event, measured against boxWrapper rather than the
        // grid. Move and up events both go to onFling, and nothing is forwarded while interactive
        // is false.
        featureBox.touchEventProcessor = object : PassingTouchGridView.TouchEventProcessor() {
            override fun onTouchDown(view: View, event: MotionEvent) {
                if (interactive) {
                    toolBoxSizeDelegate.onTouchDown(boxWrapper, event)
                }
            }

            override fun onTouchMove(view: View, event: MotionEvent) {
                forwardFling(event)
            }

            override fun onTouchUp(view: View, event: MotionEvent) {
                forwardFling(event)
            }

            private fun forwardFling(event: MotionEvent) {
                if (interactive) {
                    toolBoxSizeDelegate.onFling(boxWrapper, event)
                }
            }
        }

        // tells a single tap apart from a swipe
        val listener = SingleTapGestureListener()
        val detector = GestureDetector(context, listener)

        boxWrapper.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                // The detector returns true only for the up event of a tap. Then the exit task
                // runs and the event is consumed, otherwise the delegate's onFling result decides
                // consumption, but only while interactive.
                if (detector.onTouchEvent(event)) {
                    // notify the dismiss
                    exitTask?.run()
                    return true
                } else {
                    if (interactive) {
                        return toolBoxSizeDelegate.onFling(v, event)
                    }
                }
                return false
            }
        })

        val receiver = SimChangedReceiver()
        receiver.setListener(this)
        simChangedReceiver = receiver
    }

    /**
     * Returns the wrapper that carries the tap and fling listener set in initEvent.
     */
    fun getAttachedView(): View {
        return boxWrapper
    }

    /**
     * Treats the item at position 0 as the mobile data toggle: it rereads the setting and redraws
     * the grid, and skips both steps when the list is empty.
     */
    override fun onSimChanged() {
        if (!gameBoxAdapter.isEmpty) {
            gameBoxAdapter.getItem(0).isChecked = GameBoxFunctionUtils.isMobileDataOn(context)
            gameBoxAdapter.notifyDataSetChanged()
        }
    }

    // The receiver is registered only while the view is in a window, as onDetachedFromWindow
    // unregisters it.
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val filter = IntentFilter("android.intent.action.SIM_STATE_CHANGED")

        context.registerReceiver(simChangedReceiver, filter)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        NullSafeUtil.unregisterReceiverSafely(context, simChangedReceiver)
    }

    fun refreshLayout() {
        toolBoxSizeDelegate.settle()
    }

    /**
     * The same runnable ends the toolbox on a tap and after the delegate collapses it.
     */
    fun setExitTask(task: Runnable) {
        exitTask = task
        toolBoxSizeDelegate.onCollapsed = task
    }

    /**
     * Slides the panel in with the enter animation and restarts the background fade from zero.
     */
    fun show() {
        var anim = AnimationUtils.loadAnimation(context, R.anim.monitor_activity_open_enter)
        contentPanel.startAnimation(anim)


        boxBgAlter.alpha = 0f
        // Fades the background to half opacity over three times animDuration, after a 100 ms
        // delay. The view keeps its animator, so the removal listener of an earlier dismiss is
        // cleared.
        boxBgAlter.animate()
                .setListener(null)
                .alpha(0.5f)
                .withStartAction {
                    // Touches become interactive animDuration + 100 ms after the fade starts. With
                    // a duration of 300, that is 400 ms after the start, or 500 ms after show
                    // because of the start delay. If the view has no handler, interactive stays
                    // false.
                    handler?.postDelayed({ interactive = true }, animDuration + 100)
                }
                .setStartDelay(100)
                .setDuration(animDuration * 3)
                .start()
    }

    /**
     * Restores the state show expects and blocks touch forwarding at once, without waiting for any
     * animation.
     */
    fun reset() {
        interactive = false
        boxBgAlter.alpha = 0f
        boxRoot.setBackgroundColor(Color.TRANSPARENT)
        // Undoes what dismiss did to the panel, so a later show() shows it in place.
        contentPanel.translationY = 0f
        contentPanel.alpha = 1f
    }

    /**
     * Slides the panel up by its full height while fading it, so a panel 600 px tall ends at
     * translationY -600. Both animations last animDuration, and removedCallback runs when the
     * background fade ends.
     */
    fun dismiss(removedCallback: Runnable) {
        contentPanel.animate()
                .translationY(-contentPanel.height.toFloat())
                .alpha(0f)
                .setDuration(animDuration)
                .start()

        boxBgAlter.animate()
                .setInterpolator(DecelerateInterpolator())
                .alpha(0f)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        removedCallback.run()
                        interactive = false
                    }
                })
                .setDuration(animDuration)
                .start()
    }
    override fun onTopLineSwiped() {

    }
}
