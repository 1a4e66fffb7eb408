package com.xiaomi.gameboosterglobal.toolbox.dnd

import android.content.Intent
import android.os.Looper
import android.telephony.TelephonyManager
import android.widget.TextView
import com.xiaomi.gameboosterglobal.R
import com.xiaomi.gameboosterglobal.gbgservices.HandsFreeService
import com.xiaomi.gameboosterglobal.service.GameBoosterServiceManager
import com.xiaomi.gameboosterglobal.service.bindDeviceServices
import com.xiaomi.gameboosterglobal.service.windowViews
import java.time.Duration
import miui.process.ProcessManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GameBoosterTelecomManagerTest {

    /** Hands-free calls bind the telecom mode for the boost: a call in progress shows the hang-up ball until it ends. */
    @Test
    fun callInProgressShowsTheHangUpBallUntilTheCallOrTheBoostEnds() {
        val app = RuntimeEnvironment.getApplication()
        ProcessManager.LISTENERS.clear()
        bindDeviceServices(app)
        val manager = GameBoosterServiceManager(app)
        val telecom = Robolectric.buildService(GameBoosterTelecomManager::class.java).create()
        val intent = Intent(app, GameBoosterTelecomManager::class.java)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.component, telecom.get().onBind(intent))
        val handsFree = HandsFreeService(app, manager).apply { restore(); start() }
        val main = shadowOf(Looper.getMainLooper())
        main.idle()
        val phone = shadowOf(app.getSystemService(TelephonyManager::class.java))
        val balls = { windowViews(app).filterIsInstance<IncomingCallFloatBall>() }

        phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "555-0100")
        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "555-0100")
        val ball = balls().single()
        assertEquals("555-0100", ball.findViewById<TextView>(R.id.call_name).text.toString())
        main.idleFor(Duration.ofMillis(2500))
        assertEquals("00:02", ball.findViewById<TextView>(R.id.call_duration).text.toString())
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE, null)
        assertTrue(balls().isEmpty())

        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "555-0100")
        handsFree.stop()
        shadowOf(manager.handler.looper).idle()
        main.idle()
        assertTrue(balls().isEmpty())
        assertTrue(shadowOf(telecom.get()).isStoppedBySelf)
        manager.onDestroy()
    }
}
