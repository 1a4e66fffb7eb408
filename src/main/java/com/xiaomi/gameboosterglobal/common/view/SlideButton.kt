/*
 * Holds one boolean and paints it in onDraw using six colours picked by state. performClick is the
 * only path that both flips the state and notifies the listener. The default size is 48 by 28 dp,
 * and all drawing scales with the measured height.
 */
package com.xiaomi.gameboosterglobal.common.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * A two-state switch: a rounded track with a round thumb at its start when off and at its end when
 * on. A tap toggles it and tells the listener; setChecked does not.
 */
open class SlideButton @JvmOverloads constructor(context: Context,
                                                 attrs: AttributeSet? = null,
                                                 defStyleAttr: Int = 0)
    : View(context, attrs, defStyleAttr) {

    interface OnCheckedListener {
        fun onCheckedChanged(isChecked: Boolean)
    }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Stroke, track and thumb colours, each first when checked and then when unchecked.
     */
    private val colors = IntArray(6)
    private var checked = false
    private var onCheckedListener: OnCheckedListener? = null

    /**
     * Reads the same field as getIsChecked.
     */
    val isChecked: Boolean
        get() = checked

    init {
        // Lets taps reach performClick through the View's normal click handling.
        isClickable = true
    }

    fun getIsChecked() = checked

    fun setChecked(checked: Boolean) {
        this.checked = checked
        invalidate()
    }

    fun setOnCheckedListener(listener: OnCheckedListener?) {
        onCheckedListener = listener
    }

    fun setColors(strokeChecked: Int, strokeUnchecked: Int, trackChecked: Int, trackUnchecked: Int,
                  thumbChecked: Int, thumbUnchecked: Int) {
        // The argument order matches the indexes onDraw uses: stroke at 0–1, track at 2–3, thumb
        // at 4–5.
        intArrayOf(strokeChecked, strokeUnchecked, trackChecked, trackUnchecked, thumbChecked, thumbUnchecked)
                .copyInto(colors)
        invalidate()
    }

    override fun performClick(): Boolean {
        // The state flips before the listener runs, so the listener receives the new value.
        // super.performClick then fires any OnClickListener and returns whether one ran.
        setChecked(!checked)
        onCheckedListener?.onCheckedChanged(checked)
        return super.performClick()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val density = resources.displayMetrics.density
        // resolveSize uses the parent's exact size when one is given. Otherwise it keeps the dp
        // default, shrinking it only to a smaller AT_MOST limit.
        setMeasuredDimension(resolveSize((48 * density).toInt(), widthMeasureSpec),
                resolveSize((28 * density).toInt(), heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        // 0 selects the checked colour of each pair and 1 the unchecked one. Until setColors runs
        // every entry is 0, which is fully transparent.
        val state = if (checked) 0 else 1
        // Example at a height of 28 px: stroke 2 px, radius 14 px, thumb radius 10 px, which
        // leaves a gap of two strokes between the thumb and the track edge.
        val stroke = height / 14f
        val radius = height / 2f
        paint.style = Paint.Style.FILL
        paint.color = colors[2 + state]
        canvas.drawRoundRect(0f, 0f, width.toFloat(), height.toFloat(), radius, radius, paint)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = stroke
        paint.color = colors[state]
        // Inset by half the stroke, because a stroke straddles its path; this keeps the whole
        // outline inside the view.
        canvas.drawRoundRect(stroke / 2, stroke / 2, width - stroke / 2, height - stroke / 2, radius, radius, paint)
        paint.style = Paint.Style.FILL
        paint.color = colors[4 + state]
        // The thumb's centre sits one radius in from the end it rests at, so it is concentric with
        // the track's rounded cap.
        canvas.drawCircle(if (checked) width - radius else radius, radius, radius - 2 * stroke, paint)
    }
}
