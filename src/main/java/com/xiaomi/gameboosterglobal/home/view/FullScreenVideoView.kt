/*
 * Stretches a VideoView to whatever size its parent's measure specs allow, ignoring the video's
 * aspect ratio, and swallows all touch events.
 */
package com.xiaomi.gameboosterglobal.home.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.VideoView

class FullScreenVideoView : VideoView {

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context) : super(context)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // With a default of 0, an UNSPECIFIED spec gives 0. AT_MOST and EXACTLY give the spec
        // size.
        val width = View.getDefaultSize(0, widthMeasureSpec)
        val height = View.getDefaultSize(0, heightMeasureSpec)
        setMeasuredDimension(width, height)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning true consumes every touch, so VideoView's own touch handling never runs.
        return true
    }
}
