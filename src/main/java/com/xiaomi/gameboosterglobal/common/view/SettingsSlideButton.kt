/*
 * A SlideButton variant whose colours come from app resources. Every constructor funnels into the
 * three-argument one, which passes six colours to setColors. setEnabled repeats that call,
 * switching the last two colours to gbg_slide_btn_disabled while disabled and back to gbg_golden
 * and the unchecked inner colour when enabled.
 */
package com.xiaomi.gameboosterglobal.common.view

import android.content.Context
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import com.xiaomi.gameboosterglobal.R

class SettingsSlideButton : SlideButton {
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * The first four colours, two transparent and two gbg_white_25, are identical here and in
     * setEnabled; only the last two depend on state.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setColors(ContextCompat.getColor(context, R.color.gbg_transparent), ContextCompat.getColor(context, R.color.gbg_transparent),
                ContextCompat.getColor(context, R.color.gbg_white_25), ContextCompat.getColor(context, R.color.gbg_white_25),
                ContextCompat.getColor(context, R.color.gbg_golden), ContextCompat.getColor(context, R.color.gbg_slide_button_inner_color_unchecked))
    }

    override fun setEnabled(enabled: Boolean) {
        // The superclass updates the enabled state first, then the colours are recomputed from the
        // new value.
        super.setEnabled(enabled)
        setColors(ContextCompat.getColor(context, R.color.gbg_transparent), ContextCompat.getColor(context, R.color.gbg_transparent),
                ContextCompat.getColor(context, R.color.gbg_white_25), ContextCompat.getColor(context, R.color.gbg_white_25),
                ContextCompat.getColor(context, if (enabled) R.color.gbg_golden else R.color.gbg_slide_btn_disabled),
                ContextCompat.getColor(context, if (enabled) R.color.gbg_slide_button_inner_color_unchecked else R.color.gbg_slide_btn_disabled))
    }
}
