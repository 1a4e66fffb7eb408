/*
 * Starts AntiMsgAccessibilityService and drives the shadowed phone state to check the
 * InCallNotificationView it adds as a window. The view appears while a call rings and shows the
 * caller's number. It is gone after a tap on the view, after the call is answered, or after a tap
 * on its answer icon.
 */
package com.xiaomi.gameboosterglobal.gbgservices.antimsg

import android.telephony.TelephonyManager
import android.view.View
import android.widget.TextView
import com.xiaomi.gameboosterglobal.R
import com.xiaomi.gameboosterglobal.windowViews
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class AntiMsgAccessibilityServiceTest {

    /** A call ringing during do-not-disturb shows the small call view, which goes with the ringing, a tap or an answer. */
    @Test
    fun ringingCallShowsTheCallViewUntilTappedOrAnswered() {
        val app = RuntimeEnvironment.getApplication()
        val service = Robolectric.buildService(AntiMsgAccessibilityService::class.java).create()
        // onServiceConnected is protected in AccessibilityService, so it is called by reflection.
        // The call handling below depends on it having run.
        ReflectionHelpers.callInstanceMethod<Unit>(service.get(), "onServiceConnected")
        val phone = shadowOf(app.getSystemService(TelephonyManager::class.java))
        val callViews = { windowViews(app).filterIsInstance<InCallNotificationView>() }

        phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "555-0100")
        val view = callViews().single()
        assertEquals("555-0100", view.findViewById<TextView>(R.id.caller_name).text.toString())
        view.performClick()
        assertTrue(callViews().isEmpty())

        phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "555-0100")
        // Answering, ringing then off-hook, removes the view without any tap.
        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "555-0100")
        assertTrue(callViews().isEmpty())

        // The answer icon answers the call: its own tap, not the view's, which ends it.
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "555-0100")
        // performClick returns true only when a click listener ran, so this also proves the icon
        // has a listener of its own.
        assertTrue(callViews().single().findViewById<View>(R.id.answer_icon).performClick())
        assertTrue(callViews().isEmpty())
        service.destroy()
    }
}
