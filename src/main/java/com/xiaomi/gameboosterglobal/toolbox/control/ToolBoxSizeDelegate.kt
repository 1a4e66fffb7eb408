/*
 * Sizes the game toolbox's background pieces, bandages, feature grid and arrow from the screen
 * size and fixed ratios once before the first draw. It then lets the user drag or tap to move the
 * center block between a collapsed and an expanded height. applyLayout must run first, because it
 * sets collapsedHeight, expandedHeight and dragRange, which every gesture path reads. In a drag
 * passed to onFling, ACTION_DOWN records the start and re-syncs expanded, ACTION_MOVE scrubs block
 * height, arrow alpha and adapter animations to the finger, and the release calls settle to
 * animate to one end. The gesture paths share the expanded, animating and overscrolled flags, and
 * expandChange hears each state change.
 */
package com.xiaomi.gameboosterglobal.toolbox.control

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.ViewGroup.MarginLayoutParams
import android.view.animation.DecelerateInterpolator
import android.widget.GridView
import com.xiaomi.gameboosterglobal.R
import com.xiaomi.gameboosterglobal.common.view.HardwareInfoView
import com.xiaomi.gameboosterglobal.statistics.events.ToolBoxEvents
import com.xiaomi.gameboosterglobal.toolbox.GameBoxListAdapter
import com.xiaomi.gameboosterglobal.util.DisplayUtils
import com.xiaomi.gameboosterglobal.util.GameLog
import com.xiaomi.gameboosterglobal.util.SystemUtils
import com.xiaomi.gameboosterglobal.util.ToastUtil
import com.xiaomi.gameboosterglobal.util.ViewUtils
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min

/**
 * Constructing it schedules the layout pass and hooks the arrow's tap handling; onFling must be
 * fed the drag events by the owner of the touch surface.
 */
class ToolBoxSizeDelegate(
    private val appCtx: Context,
    root: View,
    private val gameBoxAdapter: GameBoxListAdapter,
    private val expandChange: ExpandChangeListener,
    var onCollapsed: Runnable? = null
) {
    /**
     * Every value here is a fraction that is multiplied by a base length (contentWidth or
     * screenHeight) and truncated to whole pixels.
     */
    companion object LayoutRatios {
        // Size ratios are (width, height relative to width); margin ratios are (start, top, end, bottom).
        private val topBandageSizes = arrayOf(0.24203445f, 0.1251022f)
        private val sideBandageSizes = arrayOf(0.39382547f, 0.14221105f)
        private val leftBandageMargins = arrayOf(0f, 0f, 0.02374827f, 0f)
        private val rightBandageMargins = arrayOf(0.02374827f, 0f, 0f, 0f)
        private val bottomBandageSizes = arrayOf(0.5937067f, 0.033333335f)
        private val bottomBandageMargins = arrayOf(0f, 0.003958045f, 0f, 0f)
        private val footerSizes = arrayOf(0.06590144f, 0.4924925f)
        private val footerMargins = arrayOf(0f, 0.0045517515f, 0f, 0f)

        /**
         * Also feeds the initial contentWidth: with isPortrait true and a screenWidth of 1000,
         * 1000 * 0.3738889 * 3.754086 gives 1403.
         */
        fun getTopPartRatio(isPortrait: Boolean): Float = if (isPortrait) 0.3738889f else 0.38694444f

        fun getLeftPartRatio(isPortrait: Boolean): Float = if (isPortrait) 23.3f / 505.3f else 26.3f / 505.3f

        /**
         * sizeBlock multiplies this by contentWidth; for example, 46 / 505.3 * 1403 truncates to
         * 127 px.
         */
        fun getCenterPartRatio(isPortrait: Boolean): Float = if (isPortrait) 46f / 505.3f else 43f / 505.3f

        fun getBottomPartRatio(isPortrait: Boolean): Float = if (isPortrait) 65.3f / 505.3f else 70f / 505.3f

        /**
         * The if-expression is the divisor, so the ratio is 40/505.3 of contentWidth in portrait
         * and 40/360 of screenHeight otherwise; both give about 111 for a contentWidth of 1403 or
         * a screenHeight of 1000.
         */
        fun getIconSizeRatio(isPortrait: Boolean): Float = 40f / if (isPortrait) 505.3f else 360f

        /**
         * Same divisor rule as the icon ratio; with isPortrait false and a screenHeight of 1000,
         * the feature grid gets 300 / 360 * 1000 = 833 px.
         */
        fun getBandageWidthRatio(isPortrait: Boolean): Float = 300f / if (isPortrait) 505.3f else 360f

        /**
         * Only the top entry is non-zero; in portrait it is 27 / 134.6 * 0.26637644 ≈ 0.0534, so a
         * contentWidth of 1403 gives a 74 px top margin.
         */
        fun getBottomPadding(isPortrait: Boolean): Array<Float> = arrayOf(
            0f,
            (if (isPortrait) 27f else 31.7f) / 134.6f * 0.26637644f,
            0f,
            0f
        )
    }

    /**
     * Nullable here, but applyLayout dereferences it with !!, and onTouchDown falls back to 0 when
     * it is absent.
     */
    private val bottomBandage: View? = root.findViewById(R.id.bottomBandage)
    private val featureBox = root.findViewById<GridView>(R.id.featureBox)
    private val contentPanel = root.findViewById<View>(R.id.contentPanel)
    private val arrowDown = root.findViewById<View>(R.id.arrowDown)
    private val bgCenterPart = root.findViewById<View>(R.id.bgCenterPart)
    /**
     * Views whose height setBlockHeight changes together; the portrait branch adds the left and
     * right center pieces so the side columns track the middle.
     */
    private val blocks = ArrayList<View>().apply {
        add(bgCenterPart)
    }
    private val hardwareInfoView: HardwareInfoView = root.findViewById(R.id.hardwareInfoView)
    /**
     * -1 is a sentinel for "not yet captured"; the first onTouchDown stores bottomBandage's bottom
     * edge here once.
     */
    private var bottomBase = -1f
    /**
     * Lazy, so it is computed on first use by getFlingThreshold and then stays fixed.
     */
    private val iconSize by lazy { getTargetSize() }
    /**
     * True when the block is at expandedHeight. settle flips it as soon as its animation starts,
     * and onTouchDown re-reads it from the measured height.
     */
    private var expanded = false
    /**
     * Set at touch down to view.y - rawY, so on a move rawY + touchOffsetY equals the view's start
     * y plus the finger's travel since the down.
     */
    private var touchOffsetY = 0f
    /**
     * Divisor that turns a drag distance into a 0..1 fraction.
     */
    private var dragRange = 0
    private var collapsedHeight = 0
    private var blockTop = 0
    private var expandedHeight = 0
    private var pendingTouch = false
    /**
     * rawY at touch down, compared with the release point to measure total vertical travel.
     */
    private var touchDownY = 0f
    /**
     * Set while a move drags past the collapsed end; a release in that state always collapses.
     */
    private var overscrolled = false
    /**
     * Holds the result of ToastUtil.isPortrait. Every layout branch and ratio below keys off this
     * value.
     */
    val isPortrait = ToastUtil.isPortrait(appCtx)
    private var screenWidth = SystemUtils.getScreenWidth(appCtx)
    private var screenHeight = SystemUtils.getScreenHeight(appCtx)
    /**
     * Initial width base. The non-portrait branch of applyLayout later replaces it with
     * screenHeight * 0.38694444.
     */
    private var contentWidth = (screenWidth * LayoutRatios.getTopPartRatio(isPortrait) * 3.754086f).toInt()
    /**
     * Made true only after a tap starts settle. It is cleared on the last animation frame, and
     * while it is true settle returns at once.
     */
    private var animating = false
    /**
     * Non-portrait only: it becomes the feature grid's top margin and is added to the panel offset
     * during collapse overscroll.
     */
    private var extraOffset = 0f

    init {
        // Deferred until featureBox is about to draw, so the measured heights and tops that
        // applyLayout reads are available.
        ViewUtils.runOnPreDrawOnce(featureBox, Runnable { applyLayout(root) })
        setupTouchListener(arrowDown)
    }

    /**
     * The touch is consumed only when the detector handles it and the arrow is visible and not
     * fully transparent. settle() runs before animating is set, because settle returns immediately
     * while animating is true.
     */
    private fun setupTouchListener(view: View) {
        val gestureDetector = GestureDetector(appCtx, TapGestureListener())
        view.setOnTouchListener { v, motionEvent ->
            var visible = false
            val flag = gestureDetector.onTouchEvent(motionEvent)
            if (flag) {
                visible = v.visibility == View.VISIBLE && v.alpha != 0f
                if (visible) {
                    settle()
                    animating = true
                }
            }
            visible
        }
    }

    /**
     * Portrait scales with contentWidth (1403 gives 55 px), while other orientations use a fixed
     * 20 dp.
     */
    fun getBandagePadding(): Int {
        val size = DisplayUtils.dpToPx(appCtx, 20).toFloat()
        val targetSize =
            if (isPortrait) 0.03958045f * contentWidth else size
        return targetSize.toInt()
    }

    fun getTargetSize(): Float =
        LayoutRatios.getIconSizeRatio(isPortrait) * if (isPortrait) contentWidth else screenHeight

    /**
     * Both branches size the pieces and then derive the two block heights. Portrait bases them on
     * screenWidth and the non-portrait branch on screenHeight, so the branch decides every pixel
     * value the gestures later use.
     */
    private fun applyLayout(root: View) {
        val mainContainer = root.findViewById<View>(R.id.centerBlock)
        val topTop = root.findViewById<View>(R.id.bgTopPart)
        val center = root.findViewById<View>(R.id.bgCenterPart)
        val bottom = root.findViewById<View>(R.id.bgBottomPart)
        val topTopLeft = root.findViewById<View>(R.id.bgTopPartLeft)
        val centerLeft = root.findViewById<View>(R.id.bgCenterPartLeft)
        val bottomLeft = root.findViewById<View>(R.id.bgBottomPartLeft)
        val topTopRight = root.findViewById<View>(R.id.bgTopPartRight)
        val centerRight = root.findViewById<View>(R.id.bgCenterPartRight)
        val bottomRight = root.findViewById<View>(R.id.bgBottomPartRight)
        val topBandage = root.findViewById<View>(R.id.topBandage)
        val leftBandage = root.findViewById<View>(R.id.leftBandage)
        val rightBandage = root.findViewById<View>(R.id.rightBandage)
        if (!isPortrait) {
            topTop.setBackgroundResource(R.drawable.gb_bg_center_portrait)
            center.setBackgroundResource(R.drawable.gb_bg_center_portrait)
            bottom.setBackgroundResource(R.drawable.gb_bg_bottom_portrait)
            leftBandage.setBackgroundResource(R.drawable.gb_bg_left_footer_portrait)
            rightBandage.setBackgroundResource(R.drawable.gb_bg_right_footer_portrait)
            bottomBandage!!.setBackgroundResource(R.drawable.gb_bg_bottom_bandage_portrait)
            // The side columns and top bandage are hidden, so in this branch only bgCenterPart is
            // in blocks.
            ViewUtils.hideAll(
                topTopLeft,
                centerLeft,
                bottomLeft,
                topTopRight,
                centerRight,
                bottomRight,
                topBandage
            )
            setLayoutSize(mainContainer, MATCH_PARENT, WRAP_CONTENT)
            contentWidth = (screenHeight * 0.38694444f).toInt()
            // mainContainer.height still holds the last laid-out height, not the size set just
            // above, because no layout pass has run since.
            extraOffset = mainContainer.height * 0.2275664f
            (featureBox.layoutParams as MarginLayoutParams).topMargin =
                extraOffset.toInt()
            val targetSize = LayoutRatios.getBandageWidthRatio(false) * screenHeight
            (featureBox.layoutParams as MarginLayoutParams).width = targetSize.toInt()
            // Block heights use the new contentWidth; a screenHeight of 1000 gives a contentWidth
            // of 386, so the top piece is 0.18880114 * 386 = 72 px.
            sizeBlock(
                0.18880114f,
                contentWidth,
                topTop
            )
            sizeBlock(
                0.22972003f,
                contentWidth,
                center
            )
            sizeBlock(
                0.5025126f,
                contentWidth,
                bottom
            )
            // Here the bandages are scaled from screenHeight: at 1000 the width is 311, the height
            // is 0.29652715 * 311.9 = 92, and the inner margin is 23.
            sizeViewAndMargins(
                leftBandage,
                arrayOf(
                    0.31194445f,
                    0.29652715f
                ),
                screenHeight,
                leftBandageMargins
            )
            sizeViewAndMargins(
                rightBandage,
                arrayOf(
                    0.31194445f,
                    0.29652715f
                ),
                screenHeight,
                rightBandageMargins
            )
            sizeViewAndMargins(
                bottomBandage!!,
                arrayOf(
                    0.8333333f,
                    0.033333335f
                ),
                screenHeight,
                bottomBandageMargins
            )
            sizeViewAndMargins(
                arrowDown,
                arrayOf(
                    0.0925f,
                    0.4924925f
                ),
                screenHeight,
                footerMargins
            )
            // For a screenHeight of 1000: collapsed 88, expanded 222, dragRange 134.
            collapsedHeight = (screenHeight * 0.08888889f).toInt()
            // Reads bgCenterPart.top from the last layout, before the size changes above take
            // effect.
            blockTop = collapsedHeight + bgCenterPart.top
            expandedHeight = (screenHeight * 0.22222222f).toInt()
            dragRange = expandedHeight - collapsedHeight
        } else {
            // Only in portrait do the side center pieces follow the animated height.
            blocks.add(centerLeft)
            blocks.add(centerRight)
            setLayoutSize(mainContainer, contentWidth, WRAP_CONTENT)
            sizeViewWithMargins(
                featureBox,
                LayoutRatios.getBandageWidthRatio(isPortrait),
                contentWidth,
                LayoutRatios.getBottomPadding(isPortrait)
            )
            sizeBlock(
                LayoutRatios.getLeftPartRatio(
                    isPortrait
                ), contentWidth, topTop, topTopLeft, topTopRight
            )
            sizeBlock(
                LayoutRatios.getCenterPartRatio(isPortrait),
                contentWidth,
                center,
                centerLeft,
                centerRight
            )
            sizeBlock(
                LayoutRatios.getBottomPartRatio(
                    isPortrait
                ), contentWidth, bottom
            )
            // Set by hand because sizeBlock for the bottom piece is given no side views.
            bottomLeft.layoutParams.height = (contentWidth * 0.0528399f).toInt()
            bottomRight.layoutParams.height = (contentWidth * 0.0528399f).toInt()
            sizeViewByRatio(
                topBandage,
                topBandageSizes,
                contentWidth
            )
            sizeViewAndMargins(
                leftBandage,
                sideBandageSizes,
                contentWidth,
                leftBandageMargins
            )
            sizeViewAndMargins(
                rightBandage,
                sideBandageSizes,
                contentWidth,
                rightBandageMargins
            )
            sizeViewAndMargins(
                bottomBandage!!,
                bottomBandageSizes,
                contentWidth,
                bottomBandageMargins
            )
            sizeViewAndMargins(
                arrowDown,
                footerSizes,
                contentWidth,
                footerMargins
            )
            // For a screenWidth of 1000: collapsed 127, expanded 273, dragRange 146.
            collapsedHeight = (screenWidth * 0.12777779f).toInt()
            blockTop = collapsedHeight + bgCenterPart.top
            expandedHeight = (screenWidth * 0.2736111f).toInt()
            dragRange = expandedHeight - collapsedHeight
        }
        // Enlarge the arrow's touch area
        val padding = DisplayUtils.dpToPx(appCtx, 20)
        // This must come after sizeViewAndMargins set the arrow's size; padding goes on the sides
        // and bottom, and the params grow by the same amounts, so the drawn arrow keeps its size.
        arrowDown.setPadding(padding, 0, padding, padding)
        arrowDown.layoutParams.width += padding * 2
        arrowDown.layoutParams.height += padding
        if (!isPortrait) {
            hardwareInfoView.setLayoutMode(0L)
        } else {
            // In portrait, the mode call also receives topBandage's width from the last layout.
            hardwareInfoView.setLayoutMode(1L, topBandage.width)
        }
        // None of the layout-param writes above take effect until a layout pass runs, which this
        // requests.
        topBandage.parent.requestLayout()
    }

    /**
     * The height is ratio * width, truncated; the main view fills its parent's width, and the
     * optional side views get only the same height.
     */
    private fun sizeBlock(ratio: Float, width: Int, view: View, left: View? = null, right: View? = null) {
        val height = (ratio * width).toInt()
        setLayoutSize(view, MATCH_PARENT, height)
        left?.layoutParams?.height = height
        right?.layoutParams?.height = height
    }

    /**
     * The height ratio is relative to the computed width, not the base: topBandageSizes with a
     * width of 1000 gives 242 x 30.
     */
    private fun sizeViewByRatio(view: View, ratios: Array<Float>, width: Int) {
        val sizeWidth = ratios[0] * width
        // A negative height ratio is used as an absolute value
        val sizeHeight =
            (if (ratios[1] < 0) ratios[1] else ratios[1] * sizeWidth).toInt()
        setLayoutSize(view, sizeWidth.toInt(), sizeHeight)
    }

    /**
     * Sets only the width and the margins; the height stays as the layout declared it.
     */
    private fun sizeViewWithMargins(
        view: View,
        widthRatio: Float,
        width: Int,
        margins: Array<Float>
    ) {
        val sizeWidth = (widthRatio * width).toInt()
        (view.layoutParams as MarginLayoutParams).width = sizeWidth
        applyMargins(view, margins, width)
    }

    /**
     * The width is ratios[0] * width. The height is ratios[0] * width * ratios[1], unless a third
     * entry supplies it directly. Portrait footerSizes with a width of 1000 gives 65 x 32 and a 4
     * px top margin.
     */
    private fun sizeViewAndMargins(
        view: View,
        ratios: Array<Float>,
        width: Int,
        margins: Array<Float>
    ) {
        val sizeWidth = ratios[0] * width
        val sizeHeight =
            if (ratios.size > 2) ratios[2] else ratios[1] * sizeWidth
        val layoutParams = view.layoutParams as MarginLayoutParams
        layoutParams.width = sizeWidth.toInt()
        layoutParams.height = sizeHeight.toInt()
        applyMargins(view, margins, width)
    }

    /**
     * Order is start, top, end, bottom, all scaled by the same base and truncated. The view's
     * params must be MarginLayoutParams, or the cast throws.
     */
    private fun applyMargins(view: View, ratios: Array<Float>, width: Int) {
        val layoutParams = view.layoutParams as MarginLayoutParams
        layoutParams.marginStart = (ratios[0] * width).toInt()
        layoutParams.topMargin = (ratios[1] * width).toInt()
        layoutParams.marginEnd = (ratios[2] * width).toInt()
        layoutParams.bottomMargin = (ratios[3] * width).toInt()
    }

    /**
     * Writes the params without requesting layout; applyLayout's final requestLayout makes them
     * take effect.
     */
    private fun setLayoutSize(view: View, width: Int, height: Int) {
        val layoutParams = view.layoutParams
        layoutParams.width = width
        layoutParams.height = height
    }

    /**
     * A small state machine over one gesture. ACTION_DOWN must arrive first, because it sets
     * touchDownY, touchOffsetY and expanded, which MOVE and UP read.
     */
    fun onFling(view: View, event: MotionEvent): Boolean {
        GameLog.logInfo("ToolBoxSizeDelegate", "flingToExpandCollapseHandle:" + event)
        when (event.action) {
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                val extraOffsetY = event.rawY - touchDownY
                // 15 px is the dead zone; a release within it sets neither flag, so settle toggles
                // the state.
                val fling = extraOffsetY > 15f
                val flingBack = extraOffsetY < -15f
                // An upward drag must exceed one icon size to collapse. With an icon of 111, a
                // drag of -130 collapses and one of -100 does not.
                var shouldCollapse = flingBack && abs(extraOffsetY) > getFlingThreshold()
                shouldCollapse = shouldCollapse || overscrolled
                if (shouldCollapse) {
                    // Run here, so settle gets shouldCollapse and skips running it a second time
                    // when the collapse animation ends.
                    onCollapsed?.run()
                }
                if (!animating || !overscrolled) {
                    settle(fling, flingBack, shouldCollapse)
                }
                return false
            }

            MotionEvent.ACTION_MOVE -> {
                val yFrom = event.rawY + touchOffsetY
                if (!expanded) {
                    // A negative yFrom while collapsed means the finger went above its start. The
                    // panel follows it upward, and the block is not resized.
                    overscrolled = yFrom < 0f
                    if (yFrom < 0f) {
                        contentPanel.animate()
                            .y(ceil(yFrom))
                            .setDuration(0L)
                            .start()
                        return false
                    }
                    resetContentPosition()
                    // Clamped to [collapsedHeight, expandedHeight]. With 127/273 and yFrom 73,
                    // triggerTop is 200 and alter is 0.5, so the arrow alpha becomes 0.5 and the
                    // block height 200.
                    val triggerTop = min(max(collapsedHeight.toFloat(), collapsedHeight + yFrom), expandedHeight.toFloat())
                    val alter = min((triggerTop - collapsedHeight) / dragRange, 1f)
                    GameLog.logInfo("ToolBoxSizeDelegate", "Y target:$yFrom, trigger:$triggerTop, alter:$alter")
                    // The resize is driven from a zero-duration alpha animation's update. Each
                    // update starts a zero-duration int animator to the target height and scrubs
                    // the adapter to the same fraction.
                    arrowDown.animate().alpha(1 - alter).setDuration(0L)
                        .setUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                            override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
                                ValueAnimator.ofInt(collapsedHeight, (dragRange * alter + collapsedHeight).toInt()).apply {
                                    addUpdateListener { heightAnimator ->
                                        setBlockHeight(heightAnimator.animatedValue as Int)
                                    }
                                    setDuration(0L)
                                    start()
                                }
                                dispatchAnimators(alter)
                            }
                        }
                        ).start()
                    return true
                } else {
                    // Mirror of the collapsed case. collapsedFraction is 0 at
                    // expandedHeight and 1 at collapsedHeight.
                    val triggerTop = max(min(expandedHeight.toFloat(), expandedHeight + yFrom), collapsedHeight.toFloat())
                    val collapsedFraction = max((expandedHeight - triggerTop) / dragRange, 0f)
                    // The drag passed the collapsed end, here when yFrom < -146. The panel moves
                    // by the excess, capped at 0: yFrom -160 in portrait puts it at y -33.
                    overscrolled = collapsedHeight > expandedHeight + yFrom
                    if (collapsedHeight > expandedHeight + yFrom) {
                        val target = ceil(yFrom + collapsedHeight + if (isPortrait) 0f else extraOffset)
                        contentPanel.animate()
                            .y(min(target, 0f))
                            .setDuration(0L)
                            .start()
                        return false
                    }
                    resetContentPosition()
                    arrowDown.animate().alpha(collapsedFraction).setDuration(0L).setUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                        override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
                            ValueAnimator.ofInt(expandedHeight, (expandedHeight - dragRange * collapsedFraction).toInt()).apply {
                                addUpdateListener { anim ->
                                    setBlockHeight(anim.animatedValue as Int)
                                }
                                setDuration(0L)
                                start()
                            }
                            // The adapter fraction stays expansion-based, so 1 - collapsedFraction
                            // keeps both move paths on the same scale.
                            dispatchAnimators(1 - collapsedFraction)
                        }
                    }
                    ).start()
                    return true
                }
            }

            MotionEvent.ACTION_DOWN -> {
                onTouchDown(view, event)
                // Returning true claims the gesture, so a touch listener passing this value back
                // keeps receiving the later MOVE and UP events.
                return true
            }

            else -> {
                return false
            }
        }
    }

    fun onTouchDown(view: View, event: MotionEvent) {
        GameLog.logInfo(
            "ToolBoxSizeDelegate",
            "Y low:$collapsedHeight, high:$expandedHeight"
        )
        touchDownY = event.rawY
        // Mid-animation, neither height matches, so expanded keeps its last value.
        val atCollapsed = bgCenterPart.measuredHeight == collapsedHeight
        val atExpanded = bgCenterPart.measuredHeight == expandedHeight
        if (atCollapsed) expanded = false
        if (atExpanded) expanded = true
        expandChange.onExpandChanged(expanded)
        if (bottomBase == -1f) bottomBase = bottomBandage?.bottom?.toFloat() ?: 0f
        // Captured here so a move can recover the view's start y plus the finger's displacement.
        touchOffsetY = view.y - event.rawY
        pendingTouch = false
        overscrolled = false
    }

    private fun resetContentPosition() {
        // Skips starting a redundant animation on every move once the panel is back at 0.
        if (contentPanel.y == 0f) return
        contentPanel.animate().y(0f).setDuration(0L).start()
    }

    fun settle(fling: Boolean? = null, flingBack: Boolean? = null, shouldCollapse: Boolean? = null) {
        // Dragging down while expanded, or up while collapsed, keeps the current state; an
        // animation started by a tap blocks new ones until its final frame.
        if (expanded && fling == true ||
            !expanded && flingBack == true ||
            animating) return
        val alphaAnimation: ObjectAnimator
        val valueAnimator: ValueAnimator
        if (!expanded) {
            alphaAnimation = ObjectAnimator.ofFloat(arrowDown, "alpha", arrowDown.alpha, 0f)
            // Starts from the current measured height, so a release mid-drag continues smoothly
            // from wherever the finger left the block.
            valueAnimator = ValueAnimator.ofInt(
                bgCenterPart.measuredHeight,
                expandedHeight
            )
            valueAnimator.interpolator = DecelerateInterpolator()
            valueAnimator.addUpdateListener { it: ValueAnimator ->
                val value = it.animatedValue as Int
                setBlockHeight(value)
                // The int value can reach its end on several frames; only the last one ends.
                if (value == expandedHeight && it.animatedFraction == 1f) animating = false
            }
            // Reported when the expand animation is set up, not when it finishes.
            ToolBoxEvents.reportExpanded()
        } else {
            alphaAnimation = ObjectAnimator.ofFloat(arrowDown, "alpha", arrowDown.alpha, 1f)
            valueAnimator = ValueAnimator.ofInt(
                bgCenterPart.measuredHeight,
                collapsedHeight
            )
            valueAnimator.interpolator = DecelerateInterpolator()
            valueAnimator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                override fun onAnimationUpdate(it: ValueAnimator) {
                    val aniValue = it.animatedValue as Int
                    setBlockHeight(aniValue)
                    // Only the last frame counts, as the int value can reach its end earlier.
                    if (aniValue == collapsedHeight && it.animatedFraction == 1f) {
                        animating = false
                        // When onFling already ran onCollapsed (shouldCollapse true), it is not
                        // repeated; a tap passes null, so it runs here.
                        if (shouldCollapse != true) onCollapsed?.run()
                    }
                }
            })
        }
        // Must run before the flip below, because dispatchAnimators picks animateIn or animateOut
        // from the state as it was before the flip.
        dispatchAnimators(anims = listOf(alphaAnimation, valueAnimator))
        // Flipped at animation start, so listeners and the next touch down see the target state
        // before the height gets there.
        expanded = !expanded
        expandChange.onExpandChanged(expanded)
    }

    /**
     * Each block gets the same height and its own layout request, so the side columns stay level
     * with the center.
     */
    private fun setBlockHeight(height: Int) {
        for (view in blocks) {
            view.layoutParams.height = height
            view.requestLayout()
        }
    }

    /**
     * With no fraction, the choice follows expanded; with a fraction, the same value is passed as
     * both arguments to animateBetween, along with any animators.
     */
    private fun dispatchAnimators(alter: Float? = null, anims: Collection<Animator>? = null) {
        if (alter == null) {
            if (!expanded) gameBoxAdapter.animateIn(anims)
            else gameBoxAdapter.animateOut(anims)
        } else gameBoxAdapter.animateBetween(alter, alter, anims)
    }

    /**
     * The upward release distance needed to collapse equals the icon size.
     */
    private fun getFlingThreshold(): Float = iconSize

    /**
     * Called with the current state on every touch down and on each settle that passes its early
     * return.
     */
    interface ExpandChangeListener {
        fun onExpandChanged(expanded: Boolean)
    }
}
