/*
 * Callback contract that receives the battery, charging and performance readings pushed by
 * PhoneStatusDelegate.
 */
package com.xiaomi.gameboosterglobal.common.model

interface PhoneStatus {

    fun onBatteryOkay()
    fun onBatteryLow()
    fun onBatteryLevel(percentage: Int)
    fun onPerformance(cpuPercent: Int, gpuPercent: Int, fps: Int)
    fun onChargingChanged(isCharging: Boolean)
}
