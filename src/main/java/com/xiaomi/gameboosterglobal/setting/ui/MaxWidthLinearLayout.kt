package com.xiaomi.gameboosterglobal.setting.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

import com.xiaomi.gameboosterglobal.R

class MaxWidthLinearLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * @param widthMeasureSpec  -Horizontal space requirements as imposed by the parent.
     *
     * @param heightMeasureSpec  -Vertical space requirements as imposed by the parent.
     *
     * The width is exactly the item max width, or the parent's width where that is smaller.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val dimensionPixelSize = resources
                .getDimensionPixelSize(R.dimen.game_settings_item_max_width)
        // E.g. a 600px dimension under a parent offering at most 1080px measures exactly 600px; a
        // 400px parent gets 400px. A parent that sets no limit gets 600px.
        val width = if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) dimensionPixelSize
                else Math.min(dimensionPixelSize, MeasureSpec.getSize(widthMeasureSpec))
        val targetWidthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
        super.onMeasure(targetWidthMeasureSpec, heightMeasureSpec)
    }
}
