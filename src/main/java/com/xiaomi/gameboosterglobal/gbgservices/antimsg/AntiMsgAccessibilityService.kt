/*
 * Listens for call state from onServiceConnected until onDestroy. A ringing state adds one overlay
 * view through the window manager, and any other state removes it. notificationView is the only
 * record of whether the overlay is showing. setService gives the view this service, whose public
 * endCall, answerCall and dismiss act on the call and the overlay. Accessibility events themselves
 * are ignored.
 */
package com.xiaomi.gameboosterglobal.gbgservices.antimsg

import android.accessibilityservice.AccessibilityService
import android.content.Context
import android.graphics.PixelFormat
import android.telecom.TelecomManager
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent
import com.xiaomi.gameboosterglobal.R
import com.xiaomi.gameboosterglobal.util.GameLog

/**
 * Runs only while AntiMsgController has do-not-disturb on during a boost. A call that rings then
 * shows as a small InCallNotificationView at the top of the game, which goes when the call is
 * answered, ends or is declined from the view.
 */
class AntiMsgAccessibilityService : AccessibilityService() {
    companion object {
        private const val TAG = "AntiMsgAccessibilityService"
    }

    private var notificationView: InCallNotificationView? = null

    /**
     * Kept in a field so that onDestroy unregisters the same listener object.
     */
    private val callStateListener = object : PhoneStateListener() {
        override fun onCallStateChanged(state: Int, incomingNumber: String?) {
            // Both IDLE and OFFHOOK dismiss, so a call answered or ended elsewhere also removes
            // the overlay.
            if (state == TelephonyManager.CALL_STATE_RINGING) show(incomingNumber) else dismiss()
        }
    }

    override fun onServiceConnected() {
        super.onServiceConnected()
        // Registering delivers the current state once straight away, so a call that is already
        // ringing is shown.
        telephonyManager().listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE)
    }

    override fun onAccessibilityEvent(event: AccessibilityEvent?) {}

    override fun onInterrupt() {}

    override fun onDestroy() {
        // The listener is unregistered before dismiss, so no ringing callback can add a view after
        // the overlay has been cleared.
        telephonyManager().listen(callStateListener, PhoneStateListener.LISTEN_NONE)
        dismiss()
        super.onDestroy()
    }

    private fun telephonyManager() = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

    private fun windowManager() = getSystemService(Context.WINDOW_SERVICE) as WindowManager

    private fun show(number: String?) {
        // A second ringing callback while the overlay is up changes nothing, so the first number
        // shown stays.
        if (notificationView != null) return
        // Inflated with no parent, because the window manager holds the view rather than a view
        // group.
        val view = LayoutInflater.from(this).inflate(R.layout.anti_msg_in_call_notification, null) as InCallNotificationView
        view.setCallerName(number, number)
        view.setService(this)
        // Not focusable, so the game keeps key input and touches outside the view pass through to
        // it; TYPE_SYSTEM_ALERT needs the overlay permission.
        val params = WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT)
        params.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
        params.width = WindowManager.LayoutParams.WRAP_CONTENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        windowManager().addView(view, params)
        notificationView = view
    }

    /**
     * Declines the ringing call when reject is true; otherwise only its ringer is silenced. The view
     * stays until dismiss() or the end of the ringing.
     */
    fun endCall(reject: Boolean) {
        try {
            val telecomManager = getSystemService(Context.TELECOM_SERVICE) as TelecomManager
            // These calls need phone permissions; a refusal is caught and logged, so the caller
            // never sees an exception.
            if (reject) telecomManager.endCall() else telecomManager.silenceRinger()
        } catch (e: Exception) {
            GameLog.logErrorWithThrowable(TAG, "endCall failed", e)
        }
    }

    /** Answers the ringing call. */
    fun answerCall() {
        try {
            (getSystemService(Context.TELECOM_SERVICE) as TelecomManager).acceptRingingCall()
        } catch (e: Exception) {
            GameLog.logErrorWithThrowable(TAG, "answerCall failed", e)
        }
    }

    fun dismiss() {
        val view = notificationView ?: return
        // Cleared first, so a repeated dismiss returns at once and show can add a new overlay even
        // if removeView throws.
        notificationView = null
        windowManager().removeView(view)
    }
}
