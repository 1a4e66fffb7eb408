/*
 * Shows a floating, draggable call overlay with the caller's name, the call duration and a hang-up
 * button. show() adds the view to the window manager as a system alert window near the top of the
 * screen, and hide() removes it. Touch handling is split in two: onInterceptTouchEvent takes the
 * gesture away from the children once movement passes the touch slop, and onTouchEvent then moves
 * the window by the finger's offset. On release, snapToEdge slides the window to the nearer side
 * edge. moveTo clamps every position to the bounds stored by updateScreenSize and pushes layout
 * updates only while the overlay is shown.
 */
package com.xiaomi.gameboosterglobal.toolbox.dnd

import android.animation.TypeEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Configuration
import android.graphics.PixelFormat
import android.graphics.Point
import android.graphics.Rect
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.Surface
import android.view.View
import android.view.ViewConfiguration
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import com.xiaomi.gameboosterglobal.R

import miui.maml.animation.interpolater.QuartEaseInOutInterpolater

import kotlin.math.abs
import kotlin.math.max

class IncomingCallFloatBall : LinearLayout, View.OnClickListener {
    private lateinit var ctx: Context

    constructor(context: Context) : super(context) {
        ctx = context
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        ctx = context
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        ctx = context
    }

    private val windowManager: WindowManager by lazy {
        ctx.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    }

    /**
     * Raw screen coordinates of the gesture start and the window origin at that moment. Each move
     * offsets the window from windowStart by the distance from touchDown.
     */
    private var touchDownX = 0f
    private var touchDownY = 0f
    private var windowStartX = 0
    private var windowStartY = 0

    private var viewWidth = 0
    private var viewHeight = 0

    private var callerNameView: TextView? = null
    private var callDurationView: TextView? = null
    private var hangUpButton: Button? = null

    private var hangUpListener: OnHangUpClickListener? = null

    /**
     * Set in bindViews. While it is 0, any movement at all starts a drag.
     */
    private var touchSlop = 0f
    private var isDragging = false

    private var screenWidth = 0
    private var screenHeight = 0

    /**
     * Set by show and hide. moveTo pushes new params to the window manager only while this is
     * true.
     */
    private var isShown = false

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // Screen bounds are read once, on the first layout. After that they are refreshed only on
        // a configuration change.
        if (screenWidth == 0) updateScreenSize()
        viewWidth = r - l
        viewHeight = b - t
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        bindViews()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateScreenSize()

        // Re-clamps the current position into the new bounds before snapping, for example after a
        // rotation shrinks the width.
        val params = layoutParams as WindowManager.LayoutParams
        moveTo(params.x, params.y)
        snapToEdge()
    }

    fun bindViews() {
        callerNameView = findViewById<View>(R.id.call_name) as TextView
        callDurationView = findViewById<View>(R.id.call_duration) as TextView
        val button = findViewById<View>(R.id.hang_up) as Button
        button.setOnClickListener(this)
        hangUpButton = button

        val viewConfiguration = ViewConfiguration.get(context)
        touchSlop = viewConfiguration.scaledTouchSlop.toFloat()
    }

    fun setOnHangUpClickListener(onHangUpClickListener: OnHangUpClickListener) {
        this.hangUpListener = onHangUpClickListener
    }

    /**
     * Returning true once a drag starts sends the rest of the gesture to onTouchEvent and cancels
     * it for the children. A tap that stays within the slop still reaches the hang-up button.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        val x = ev.rawX
        val y = ev.rawY
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                touchDownX = x
                touchDownY = y
                isDragging = false
            }

            MotionEvent.ACTION_MOVE -> {
                if (!isDragging) {
                    val dx = abs(x - touchDownX)
                    val dy = abs(y - touchDownY)
                    // For example, with a slop of 8 px, a move of dx 5 and dy 10 gives max 10 > 8,
                    // so a drag begins.
                    if (max(dx, dy) > touchSlop) {
                        isDragging = true
                        val params = layoutParams as WindowManager.LayoutParams
                        // Re-basing the touch point here keeps the window from jumping by the slop
                        // distance when dragging starts.
                        touchDownX = x
                        touchDownY = y
                        windowStartX = params.x
                        windowStartY = params.y
                    }
                }
            }

            MotionEvent.ACTION_UP -> {
                isDragging = false
            }
        }
        return isDragging
    }

    private fun snapToEdge() {
        val params = layoutParams as WindowManager.LayoutParams
        // A ball resting on the top or bottom edge stays where it is. Otherwise it goes to the
        // nearer side: with screenWidth 1080 and viewWidth 200 the midpoint is 440, so x 300 snaps
        // to 0 and x 600 snaps to 880.
        if (params.y == 0 || params.y == screenHeight - viewHeight) {
            return
        }

        if (params.x < (screenWidth - viewWidth) / 2) {
            animateTo(0, params.y, true)
        } else {
            animateTo(screenWidth - viewWidth, params.y, true)
        }
    }

    /**
     * When animated, the window slides over 300 ms. Each frame goes through moveTo, so
     * intermediate points are clamped too.
     */
    private fun animateTo(x: Int, y: Int, animate: Boolean) {
        if (animate) {
            val params = layoutParams as WindowManager.LayoutParams
            val valueAnimator = ValueAnimator.ofObject(
                PointEvaluator(),
                Point(params.x, params.y),
                Point(x, y)
            )
            valueAnimator.duration = 300
            valueAnimator.addUpdateListener(ValueAnimator.AnimatorUpdateListener { animation ->
                val p = animation.animatedValue as Point
                moveTo(p.x, p.y)
            })
            valueAnimator.interpolator = QuartEaseInOutInterpolater()
            valueAnimator.start()
        } else {
            moveTo(x, y)
        }
    }

    /**
     * Returns true so that this view keeps receiving the rest of the gesture. touchDownX and
     * touchDownY come from onInterceptTouchEvent, which sees the events first.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val x = event.rawX
        val y = event.rawY
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                val params = layoutParams as WindowManager.LayoutParams
                windowStartX = params.x
                windowStartY = params.y
            }

            MotionEvent.ACTION_UP -> {
                snapToEdge()
                isDragging = false
            }

            MotionEvent.ACTION_MOVE -> {
                // For example, with windowStart (100,50), touchDown (300,400) and the finger at
                // (340,380), the window moves to (140,30).
                val dx = x - touchDownX
                val dy = y - touchDownY
                moveTo((windowStartX + dx).toInt(), (windowStartY + dy).toInt())
            }
        }
        return true
    }

    fun show() {
        // The flags let touches outside the overlay pass through to the window underneath, and
        // keep the overlay from taking focus.
        val params = WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT)
        params.format = PixelFormat.TRANSLUCENT
        params.width = WindowManager.LayoutParams.WRAP_CONTENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        params.flags =
            (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    or WindowManager.LayoutParams.FLAG_DITHER)
        params.gravity = Gravity.START or Gravity.TOP

        val display = windowManager.defaultDisplay
        val rotation = display.rotation
        // In portrait, the view is measured against the display width and centred at the top. For
        // example, width 1080 and measured width 300 give x = 540 - 150 = 390. In landscape it
        // starts at the top-left corner.
        if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
            val point = Point()
            display.getSize(point)

            val widthSpec = MeasureSpec.makeMeasureSpec(point.x, MeasureSpec.UNSPECIFIED)
            val heightSpec = MeasureSpec.makeMeasureSpec(point.y, MeasureSpec.AT_MOST)
            this.measure(widthSpec, heightSpec)
            params.x = point.x / 2 - this.measuredWidth / 2
            params.y = 0
        } else {
            params.x = 0
            params.y = 0
        }

        windowManager.addView(this, params)
        this.isShown = true
    }

    fun hide() {
        windowManager.removeView(this)
        this.isShown = false
    }

    private inner class PointEvaluator : TypeEvaluator<Point> {
        /**
         * Linear interpolation on each axis, truncated to Int. The time value has already been
         * eased by the interpolator. For example, start (100,200), end (0,200) and t 0.5 give
         * (50,200).
         */
        override fun evaluate(t: Float, startValue: Point, endValue: Point): Point {
            val x = (startValue.x + (endValue.x - startValue.x) * t).toInt()
            val y = (startValue.y + t * (endValue.y - startValue.y)).toInt()
            return Point(x, y)
        }
    }

    fun moveTo(left: Int, top: Int) {
        var left = left
        var top = top
        val params = layoutParams as WindowManager.LayoutParams

        // Clamps the position to the range 0..screen size minus view size, so the ball stays fully
        // inside the stored bounds.
        left = if (left < 0) {
            0
        } else if (left > screenWidth - viewWidth) {
            screenWidth - viewWidth
        } else {
            left
        }
        top = if (top < 0) {
            0
        } else if (top > screenHeight - viewHeight) {
            screenHeight - viewHeight
        } else {
            top
        }

        params.x = left
        params.y = top
        // Before show, the clamped values are only stored in the params.
        if (this.isShown) windowManager.updateViewLayout(this, params)
    }

    fun setCallerName(callerName: String) {
        // Relies on bindViews having run, which happens in onFinishInflate.
        callerNameView!!.text = callerName
    }

    fun setCallDuration(durationText: String) {
        callDurationView!!.text = durationText
    }

    override fun onClick(v: View) {
        // With no listener set, clicks on the hang-up button do nothing.
        if (hangUpListener != null) {
            hangUpListener!!.onHangUp()
        }
    }

    /**
     * Uses the visible display frame, not the full display size, so the bounds can be smaller than
     * the physical screen.
     */
    fun updateScreenSize() {
        val rect = Rect()
        getWindowVisibleDisplayFrame(rect)
        screenWidth = rect.width()
        screenHeight = rect.height()
    }

    interface OnHangUpClickListener {
        fun onHangUp()
    }

    companion object {
        /**
         * The layout's root must be this class, or the cast fails. It is inflated without a
         * parent, so its window params come later from show().
         */
        fun inflate(context: Context): IncomingCallFloatBall {
            val view = LayoutInflater.from(context)
                .inflate(R.layout.game_booster_call_float_ball, null)
            return view as IncomingCallFloatBall
        }
    }
}
