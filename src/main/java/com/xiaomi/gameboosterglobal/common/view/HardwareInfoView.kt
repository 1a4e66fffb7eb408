/*
 * Four labels, created in order during construction, are filled by PhoneStatus callbacks. The
 * callbacks come from a PhoneStatusDelegate that onAttachedToWindow creates with a 2000 ms
 * interval and onDetachedFromWindow disposes. The battery text depends on both the level and the
 * charging callback, so both values are kept in fields and either callback can rebuild the label.
 * The battery colour is set separately by the low and okay callbacks.
 */
package com.xiaomi.gameboosterglobal.common.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.xiaomi.gameboosterglobal.common.model.PhoneStatus
import com.xiaomi.gameboosterglobal.common.model.PhoneStatusDelegate

/**
 * Shows battery, CPU, GPU and fps as a PhoneStatusDelegate reports them; the delegate lives while
 * the view is attached to a window.
 */
class HardwareInfoView @JvmOverloads constructor(context: Context,
                                                 attrs: AttributeSet? = null,
                                                 defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr), PhoneStatus {

    companion object {
        private const val POLL_INTERVAL_MILLIS = 2000L
        private val LOW_BATTERY_COLOR = Color.rgb(0xFF, 0x5A, 0x4E)
    }

    /**
     * Property initialisers run in order, so the labels join the layout as battery, CPU, GPU, fps,
     * which is also the order they appear on screen.
     */
    private val battery = addLabel()
    private val cpu = addLabel()
    private val gpu = addLabel()
    private val fps = addLabel()
    private var charging = false
    /**
     * Stays -1 until the first level arrives, so a charging change before then leaves the battery
     * label empty.
     */
    private var batteryLevel = -1
    private var delegate: PhoneStatusDelegate? = null

    init {
        gravity = Gravity.CENTER
    }

    private fun addLabel() = TextView(context).also {
        it.setTextColor(Color.WHITE)
        it.setPadding(12, 4, 12, 4)
        addView(it)
    }

    /**
     * Mode 0 stacks the readings; mode 1 puts them in one row, as wide as width when it is given.
     */
    fun setLayoutMode(mode: Long, width: Int = 0) {
        orientation = if (mode == 0L) VERTICAL else HORIZONTAL
        if (width > 0) {
            // Changes only existing layout params; before the view has any, the width is ignored.
            layoutParams?.width = width
        }
        requestLayout()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A new delegate on each attach matches the dispose on each detach, so every attach cycle
        // owns exactly one delegate.
        delegate = PhoneStatusDelegate(context, this, POLL_INTERVAL_MILLIS)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        delegate?.dispose()
        delegate = null
    }

    override fun onBatteryOkay() {
        battery.setTextColor(Color.WHITE)
    }

    override fun onBatteryLow() {
        battery.setTextColor(LOW_BATTERY_COLOR)
    }

    override fun onBatteryLevel(percentage: Int) {
        batteryLevel = percentage
        showBattery()
    }

    override fun onPerformance(cpuPercent: Int, gpuPercent: Int, fps: Int) {
        cpu.text = "CPU $cpuPercent%"
        gpu.text = "GPU $gpuPercent%"
        // this.fps is the label; the bare fps is the parameter.
        this.fps.text = "$fps FPS"
    }

    override fun onChargingChanged(isCharging: Boolean) {
        charging = isCharging
        showBattery()
    }

    private fun showBattery() {
        if (batteryLevel >= 0) {
            // Example: level 57 while charging shows "CHG 57%".
            battery.text = if (charging) "CHG $batteryLevel%" else "BAT $batteryLevel%"
        }
    }
}
