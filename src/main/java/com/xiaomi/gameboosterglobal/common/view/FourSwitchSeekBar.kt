/*
 * A four-position slider: a SeekBar with four text labels that snaps to the nearest level when the
 * user lets go and reports that level to a SeekLevelListener. Progress is recorded on every
 * change, rounded to a level on touch release, and setLevel writes the snapped value back to the
 * SeekBar.
 */
package com.xiaomi.gameboosterglobal.common.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.SeekBar
import android.widget.TextView
import com.xiaomi.gameboosterglobal.R

/**
 * Either name refers to the same class.
 */
typealias FourSwitchSelector = FourSwitchSeekBar

class FourSwitchSeekBar @JvmOverloads constructor(context: Context,
                                                  attrs: AttributeSet? = null,
                                                  defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr), SeekBar.OnSeekBarChangeListener {
        /**
         * Level numbers 0 to 3, which also index the labels list.
         */
        companion object {
            private const val FOURTH_LEVEL = 3
            private const val THIRD_LEVEL = 2
            private const val SECOND_LEVEL = 1
            private const val FIRST_LEVEL = 0
        }

    interface SeekLevelListener {
        fun onFirstLevel()
        fun onSecondLevel()
        fun onThirdLevel()
        fun onFourthLevel()
    }

    private var progress = 0
    private val labels = ArrayList<String>()
    private var seekTouchListener: SeekLevelListener? = null


    init {
        View.inflate(context, R.layout.gbg_settings_four_switch_seeker, this)
        clipChildren = false
        findViewById<SeekBar>(R.id.seekBar).setOnSeekBarChangeListener(this)
    }

    fun setSeekTouchListener(touchListener: SeekLevelListener) {
        seekTouchListener = touchListener
    }

    /**
     * The typed array must hold at least four string resources. Entries are appended to labels,
     * the first four are shown in order, and the array is recycled afterwards.
     */
    fun setTextResArray(resArrayId: Int) {
        context.apply { 
            resources.obtainTypedArray(resArrayId).apply { 
                val length = length()
                for (i in 0 until length) {
                    val textId = getResourceId(i, 0)
                    labels.add(context.getString(textId))
                }
                findViewById<TextView>(R.id.first).text = labels[FIRST_LEVEL]
                findViewById<TextView>(R.id.second).text = labels[SECOND_LEVEL]
                findViewById<TextView>(R.id.third).text = labels[THIRD_LEVEL]
                findViewById<TextView>(R.id.forth).text = labels[FOURTH_LEVEL]

                recycle()
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
    }

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        this.progress = progress
    }

    /**
     * Thresholds sit halfway between the snap points 0, 33, 66 and 100. For example, a release at
     * 40 is below 50, so it selects level 1 and snaps to 33.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar) {
        when {
            progress < 100 / 6f -> onLevelSelected(FIRST_LEVEL)
            progress < 100 / 2f -> onLevelSelected(SECOND_LEVEL)
            progress < 100 / 6f * 5 -> onLevelSelected(THIRD_LEVEL)
            else -> onLevelSelected(FOURTH_LEVEL)
        }

    }

    /**
     * The SeekBar snaps before the listener is told; nothing is reported when no listener is set.
     */
    private fun onLevelSelected(level: Int) {
        setLevel(level)
        when(level) {
            FIRST_LEVEL -> seekTouchListener?.onFirstLevel()
            SECOND_LEVEL -> seekTouchListener?.onSecondLevel()
            THIRD_LEVEL -> seekTouchListener?.onThirdLevel()
            FOURTH_LEVEL -> seekTouchListener?.onFourthLevel()
        }
    }

    /**
     * Integer division gives 33 and 66 for the middle levels, and any level other than 0 to 2
     * moves to 100. Setting the SeekBar's progress also triggers onProgressChanged, which records
     * the same value.
     */
    fun setLevel(level: Int) {
        progress = when (level) {
            FIRST_LEVEL -> 0
            SECOND_LEVEL -> 100 / 3
            THIRD_LEVEL -> 100 / 3 * 2
            else -> 100
        }
        findViewById<SeekBar>(R.id.seekBar).progress = progress
    }

}
