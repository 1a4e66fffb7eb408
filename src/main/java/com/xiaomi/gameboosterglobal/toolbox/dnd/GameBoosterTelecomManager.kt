/*
 * A bound service whose binder turns a telecom mode on and off; both calls are posted to the main
 * thread, where all of the state lives. While the mode is on, a PhoneStateListener follows the
 * call state: ringing records the number, off-hook shows the hang-up ball and starts a one-second
 * duration tick, and any other state removes both. Leaving the mode, through the binder or
 * onDestroy, unregisters the listener, hides the ball and stops the service.
 */
package com.xiaomi.gameboosterglobal.toolbox.dnd

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.SystemClock
import android.telecom.TelecomManager
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import android.text.format.DateUtils
import com.miui.gamebooster.service.IGameBoosterTelecomeManager
import com.xiaomi.gameboosterglobal.util.GameLog

/**
 * The telecom mode of hands-free calls, which HandsFreeService starts, binds and switches on for a
 * boost. While it is on, a call in progress shows the draggable hang-up ball over the game, with
 * the caller's number and the call's length; the ball goes when the call ends or the mode is left.
 */
class GameBoosterTelecomManager : Service() {
    companion object {
        private const val TAG = "GameBoosterTelecomManager"
    }

    /** Views are only touched on the main thread, whatever thread the binder call comes from. */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Guards setTelecomMode so that repeated enter or exit calls register, unregister and stop
     * only once; onDestroy after an exit does nothing more.
     */
    private var telecomMode = false
    private var floatBall: IncomingCallFloatBall? = null
    /**
     * Set while the phone rings and read once when the ball appears; an outgoing call never rings,
     * so it stays null and the ball shows an empty name.
     */
    private var callerNumber: String? = null
    /**
     * Taken from elapsed realtime, so the shown duration stays right across deep sleep and
     * wall-clock changes.
     */
    private var callStart = 0L

    private val binder = object : IGameBoosterTelecomeManager.Stub() {
        override fun enterTelecomMode() {
            handler.post { setTelecomMode(true) }
        }

        override fun exitTelecomMode() {
            handler.post { setTelecomMode(false) }
        }
    }

    private val callStateListener = object : PhoneStateListener() {
        override fun onCallStateChanged(state: Int, incomingNumber: String?) {
            when (state) {
                TelephonyManager.CALL_STATE_RINGING -> callerNumber = incomingNumber
                TelephonyManager.CALL_STATE_OFFHOOK -> showFloatBall()
                else -> hideFloatBall()
            }
        }
    }

    /**
     * Reschedules itself every second until hideFloatBall removes it; for example, 65 s after
     * callStart the ball reads 01:05.
     */
    private val durationTick = object : Runnable {
        override fun run() {
            floatBall?.setCallDuration(DateUtils.formatElapsedTime((SystemClock.elapsedRealtime() - callStart) / 1000))
            handler.postDelayed(this, 1000L)
        }
    }

    override fun onBind(intent: Intent): IBinder = binder

    override fun onDestroy() {
        setTelecomMode(false)
        super.onDestroy()
    }

    /**
     * Leaving the mode also stops the service, which HandsFreeService started before binding.
     */
    private fun setTelecomMode(on: Boolean) {
        if (telecomMode == on) return
        telecomMode = on
        GameLog.logDebug(TAG, "telecom mode: $on")
        (getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).listen(callStateListener,
            if (on) PhoneStateListener.LISTEN_CALL_STATE else PhoneStateListener.LISTEN_NONE)
        if (!on) {
            hideFloatBall()
            stopSelf()
        }
    }

    private fun showFloatBall() {
        // Repeated off-hook reports keep the existing ball and its running clock.
        if (floatBall != null) return
        val ball = IncomingCallFloatBall.inflate(this)
        ball.setCallerName(callerNumber ?: "")
        ball.setOnHangUpClickListener(object : IncomingCallFloatBall.OnHangUpClickListener {
            override fun onHangUp() {
                endCall()
            }
        })
        ball.show()
        // floatBall and callStart are set before the first tick, so that tick writes 00:00 onto
        // this ball instead of finding no ball.
        floatBall = ball
        callStart = SystemClock.elapsedRealtime()
        durationTick.run()
    }

    private fun hideFloatBall() {
        // Removing the tick first ends its self-rescheduling; otherwise it would keep posting
        // every second with no ball to update.
        handler.removeCallbacks(durationTick)
        floatBall?.hide()
        floatBall = null
        callerNumber = null
    }

    /**
     * The ball goes when the telephony state turns idle, not here.
     */
    private fun endCall() {
        try {
            (getSystemService(Context.TELECOM_SERVICE) as TelecomManager).endCall()
        } catch (e: Exception) {
            GameLog.logErrorWithThrowable(TAG, "endCall failed", e)
        }
    }
}
