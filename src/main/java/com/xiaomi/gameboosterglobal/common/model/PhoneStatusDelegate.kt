/*
 * Reports battery, charging and performance readings to a PhoneStatus callback until disposed.
 * Construction registers a broadcast receiver for power and battery intents. It then sends an
 * immediate okay or low verdict from the current battery level. When intervalMillis is nonzero, it
 * also starts a periodic poll of CPU, GPU and FPS figures. Receiver callbacks arrive on the main
 * thread, while poll results are computed on the GameApp thread pool and delivered on the main
 * thread. dispose() unregisters the receiver and stops the poll, and nothing restarts them
 * afterwards.
 */
package com.xiaomi.gameboosterglobal.common.model

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager

import com.xiaomi.gameboosterglobal.common.app.GameApp
import com.xiaomi.gameboosterglobal.util.GameLog
import com.xiaomi.gameboosterglobal.util.NullSafeUtil
import com.xiaomi.gameboosterglobal.util.SystemInfoMonitor
import com.xiaomi.gameboosterglobal.util.SystemUtils

import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

import kotlin.math.ceil

class PhoneStatusDelegate(
        private val context: Context,
        private val phoneStatus: PhoneStatus,
        private val intervalMillis: Long
) : Disposable {

    /**
     * Flag reported by isDisposed(); it is set in dispose() and never cleared.
     */
    private val disposed = AtomicBoolean(false)
    private val disposables = CompositeDisposable()
    /**
     * Must stay declared above the init block: initializers run in source order, so moving it
     * below would hand registerReceiver an unset receiver.
     */
    private val receiver: BroadcastReceiver = createReceiver()

    init {
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_POWER_CONNECTED)
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED)
        filter.addAction(Intent.ACTION_BATTERY_LOW)
        filter.addAction(Intent.ACTION_BATTERY_CHANGED)
        filter.addAction(Intent.ACTION_BATTERY_OKAY)
        context.registerReceiver(receiver, filter)
        // A level of exactly 20 counts as low; only values above 20 report okay.
        when (SystemUtils.getBatteryLevel(context) > 20) {
            true -> phoneStatus.onBatteryOkay()
            false -> phoneStatus.onBatteryLow()
        }
        // An interval of 0 turns performance polling off entirely.
        if (intervalMillis != 0L) {
            disposables.add(startPerformancePolling())
        }
    }

    private fun createReceiver(): BroadcastReceiver {
        return object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                when (intent.action) {
                    // Power connect and disconnect intents return here, so they never reach the
                    // status and level parsing below.
                    Intent.ACTION_POWER_CONNECTED -> return phoneStatus.onChargingChanged(true)
                    Intent.ACTION_POWER_DISCONNECTED -> return phoneStatus.onChargingChanged(false)
                    // Low and okay intents fire their callback and then fall through, so they also
                    // trigger the charging and level callbacks from whatever extras the intent
                    // carries.
                    Intent.ACTION_BATTERY_LOW -> phoneStatus.onBatteryLow()
                    Intent.ACTION_BATTERY_OKAY -> phoneStatus.onBatteryOkay()
                }
                val status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
                // A full battery counts as charging. Any other status, including the -1 default
                // when the extra is absent, counts as not charging.
                val isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                        status == BatteryManager.BATTERY_STATUS_FULL

                phoneStatus.onChargingChanged(isCharging)
                phoneStatus.onBatteryLevel(clampPercent(calculateLevel(intent)))
            }

            private fun calculateLevel(intent: Intent): Int {
                val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
                val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
                // Scales level to a percentage; for example, level 3 with scale 5 gives 300 / 5 =
                // 60. A scale of 0 is replaced by 100 to avoid dividing by zero, which treats
                // level as already a percentage.
                return (level * 100 / (if (scale == 0) 100 else scale).toFloat()).toInt()
            }
        }
    }

    /**
     * Ticks immediately and then every intervalMillis; each tick computes stats on the GameApp
     * pool and delivers them on the main thread. An error is logged and ends the stream, so
     * polling does not resume until a new delegate is built.
     */
    private fun startPerformancePolling(): Disposable {
        return Observable.interval(0, intervalMillis, TimeUnit.MILLISECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(Schedulers.from(GameApp.getThreadPool()))
                .flatMap { performanceStats() }
                .subscribeOn(Schedulers.from(GameApp.getThreadPool()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { stats -> phoneStatus.onPerformance(stats.first, stats.second, stats.third); },
                        { e -> GameLog.logError(TAG, "error parsing::$e") }
                )
    }

    /**
     * Releases both sources started in init. A disposed CompositeDisposable also disposes anything
     * added to it later.
     */
    override fun dispose() {
        disposed.set(true)
        NullSafeUtil.unregisterReceiverSafely(context,receiver)
        disposables.dispose()
    }

    override fun isDisposed(): Boolean = disposed.get()

    companion object {

        private const val TAG = "PhoneStatusDelegate"
        // Reads one snapshot synchronously when subscribed; the GPU figure comes from
        // SystemInfoMonitor.getLocalDnsDisable(). FPS is rounded up before clamping, so 59.2
        // becomes 60.
        fun performanceStats(): Observable<Triple<Int, Int, Int>> {
            return Observable.fromCallable {
                val cpuPercent = clampPercent(SystemInfoMonitor.cpuUsage)
                val gpuPercent = clampPercent(SystemInfoMonitor.getLocalDnsDisable())
                val fps = clampFps(ceil(SystemInfoMonitor.fps.toDouble()).toInt())
                Triple(cpuPercent,gpuPercent, fps)
            }
        }



        // Out-of-range values map to 0, not to the nearest bound: 120 and -5 both become 0.
        private fun clampPercent(value: Int): Int {
            return if (value < 0 || value > 100) 0 else value
        }

        // Out-of-range values map to 60: both -1 and 75 become 60.
        private fun clampFps(fps: Int): Int {
            return if (fps < 0 || fps > 60) 60 else fps
        }

    }


}
