/*
 * Robolectric tests of the in-game toolbox overlay. ToolBoxDelegate first puts a one-time guide in
 * the window, then two edge monitors whose swipe adds a ToolBoxControllerView holding the feature
 * grid. Real view animations are on during each test, so animations and window removals finish
 * only as the main looper is idled for set amounts. Grid cells are tapped by index through tap,
 * and each action is checked through the shadow it touches: telephony, Wi-Fi, settings,
 * broadcasts, or started activities and services.
 */
package com.xiaomi.gameboosterglobal.toolbox

import android.app.Application
import android.content.ComponentName
import android.content.IntentFilter
import android.net.wifi.WifiManager
import android.os.Looper
import android.provider.Settings
import android.text.SpannableString
import android.telephony.TelephonyManager
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.TextView
import com.xiaomi.gameboosterglobal.GAME
import com.xiaomi.gameboosterglobal.R
import com.xiaomi.gameboosterglobal.common.storage.prefs.BoosterPrefs
import com.xiaomi.gameboosterglobal.installApp
import com.xiaomi.gameboosterglobal.reportMiui
import com.xiaomi.gameboosterglobal.setting.ui.GameSettingsCopyActivity
import com.xiaomi.gameboosterglobal.tap
import com.xiaomi.gameboosterglobal.toolBox
import com.xiaomi.gameboosterglobal.toolbox.control.ToolBoxControllerView
import com.xiaomi.gameboosterglobal.toolbox.facility.HangUpAlterView
import com.xiaomi.gameboosterglobal.toolbox.network.NetworkManagerCompat
import com.xiaomi.gameboosterglobal.toolbox.windowmanager.ToolBoxGuide
import com.xiaomi.gameboosterglobal.toolbox.windowmanager.TopLineMonitor
import com.xiaomi.gameboosterglobal.util.MiuiSystemInfo
import com.xiaomi.gameboosterglobal.windowViews
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowView

@RunWith(RobolectricTestRunner::class)
class ToolBoxTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        ShadowView.setUseRealViewAnimations(true)
    }

    @After
    fun tearDown() {
        // Cleared because eachToolActs sets the UI version through reportMiui, and the static
        // value would otherwise carry into later tests.
        MiuiSystemInfo.setUiVersion(null)
        ShadowView.setUseRealViewAnimations(false)
    }

    /**
     * Advances the main looper's clock by millis and runs what falls due; with 0 it runs only what
     * is already due.
     */
    private fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * Sends one event at (x, y) with down and event times of 0 and no meta state; y defaults to 1.
     */
    private fun touch(view: View, action: Int, x: Float, y: Float = 1f) =
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))

    /**
     * The guide shows until it is gone through, then the edge monitors; a swipe off one opens the
     * grid, with every tool in the window, and a tap outside the panel closes it.
     */
    @Test
    fun guideOnceThenEdgeMonitorsWhoseSwipeOpensTheGrid() {
        // Turning the toolbox on for GAME on a fresh install brings up the guide alone, as
        // single() asserts.
        val toolBox = ToolBoxDelegate().apply { show(app) }
        toolBox.toggleToolBox(true, GAME)
        val guide = windowViews(app).filterIsInstance<ToolBoxGuide>().single()
        // The guide is gone only after two clicks, each followed by a second of idling so its
        // animation can finish.
        guide.performClick()
        idle(1000)
        // The guide drops a tap within 200 ms of the last on the wall clock, which idling leaves.
        Thread.sleep(200)
        guide.performClick()
        idle(1000)
        assertFalse(windowViews(app).contains(guide))
        // Turning the toolbox off clears the boosted package to the empty string.
        toolBox.toggleToolBox(false, "")
        assertEquals("", BoosterPrefs.getCurrentBoosterPkg())

        // On the second start the guide is not shown again, and two TopLineMonitor views are in
        // the window instead.
        toolBox.toggleToolBox(true, GAME)
        val monitors = windowViews(app).filterIsInstance<TopLineMonitor>()
        assertEquals(2, monitors.size)
        assertFalse(windowViews(app).any { it is ToolBoxGuide })
        // A down at x 10 and a move to x 20 make the swipe. The controller view is in the window
        // at once, before any idling.
        touch(monitors[0], MotionEvent.ACTION_DOWN, 10f)
        touch(monitors[0], MotionEvent.ACTION_MOVE, 20f)
        val tools = windowViews(app).filterIsInstance<ToolBoxControllerView>().single()
        idle(1000)
        val grid = tools.findViewById<GridView>(R.id.featureBox)
        // Each cell's position on screen is taken so the next check can see every cell fit across
        // the controller.
        val cells = (0 until grid.childCount).map { IntArray(2).apply { grid.getChildAt(it).getLocationOnScreen(this) } }
        // Expects ten cells, each starting at x 0 or more and ending, using the first cell's width
        // for all of them, within tools.width.
        assertTrue(cells.size == 10 && cells.all { it[0] >= 0 && it[0] + grid.getChildAt(0).width <= tools.width })
        // Facebook is not installed: its cell is inactive and its tip names it.
        tools.tap(8)
        assertEquals(app.getString(R.string.gb_inactive_free_mode_app_format, "Facebook"),
            ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.text).text.toString())
        // A tap 10 px above the bottom-left corner counts as outside the panel, and after a second
        // the controller is out of the window.
        touch(tools, MotionEvent.ACTION_DOWN, 10f, tools.height - 10f)
        touch(tools, MotionEvent.ACTION_UP, 10f, tools.height - 10f)
        idle(1000)
        assertFalse(windowViews(app).contains(tools))

        // dispose removes everything the delegate added, monitors included, once the looper has
        // run.
        toolBox.dispose()
        idle()
        assertTrue(windowViews(app).isEmpty())
    }

    /** Each tool of the grid acts; one-key clean is tried in MemoryCleanupWhiteListTest, with the whitelist it spares. */
    @Test
    fun eachToolActs() {
        // The SIM is made ready ahead of the mobile-data tap at index 0, which must turn data on.
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setSimState(TelephonyManager.SIM_STATE_READY)
        val packages = shadowOf(app.packageManager)
        // com.facebook.katana is registered as a launcher activity so that index 8 can start it;
        // in the guide test the package is absent and the cell only shows a tip.
        val facebook = ComponentName("com.facebook.katana", "com.facebook.katana.Main")
        packages.addActivityIfNotPresent(facebook)
        packages.addIntentFilterForActivity(facebook, IntentFilter("android.intent.action.MAIN").apply {
            addCategory("android.intent.category.LAUNCHER")
        })
        // The recorder service answers the screen-recorder action, so index 4 has a service to
        // start.
        val recorder = ComponentName("com.miui.screenrecorder", "com.miui.screenrecorder.RecorderService")
        packages.addServiceIfNotPresent(recorder)
        packages.addIntentFilterForService(recorder, IntentFilter("miui.intent.screenrecorder.RECORDER_SERVICE"))
        // Brightness is set ahead of the brightness cell at index 9, which must switch the mode to
        // 1, the platform's automatic mode.
        Settings.System.putInt(app.contentResolver, Settings.System.SCREEN_BRIGHTNESS, 100)
        val wifi = app.getSystemService(WifiManager::class.java)
        // The starting Wi-Fi state is kept so the tap can be checked as a flip either way.
        val wifiWasOn = wifi.isWifiEnabled
        val tools = toolBox(app)
        val grid = tools.findViewById<GridView>(R.id.featureBox)
        // Cell 1 is built straight from the adapter to check that its second child, the label,
        // carries the Wi-Fi text.
        val wifiCell = grid.adapter.getView(1, null, grid) as ViewGroup
        assertEquals(app.getString(R.string.gb_tb_text_wifi), (wifiCell.getChildAt(1) as TextView).text.toString())

        tools.tap(0)
        assertTrue(NetworkManagerCompat.getInstance(app).isMobileDataEnabled())
        tools.tap(1)
        assertNotEquals(wifiWasOn, wifi.isWifiEnabled)
        // Index 5 turns anti-message on in BoosterPrefs and broadcasts anti_msg_action with
        // operation 1. The default of -1 makes the check fail if the extra is missing.
        tools.tap(5)
        assertTrue(BoosterPrefs.isAntiMassageEnabled())
        assertEquals(1, shadowOf(app).broadcastIntents.single { it.action == "anti_msg_action" }
            .getIntExtra("anti_msg_operation_key", -1))
        tools.tap(9)
        assertEquals(1, Settings.System.getInt(app.contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE))
        // Index 6 adds a HangUpAlterView to the panel rather than starting anything.
        tools.tap(6)
        val panel = tools.getToolBoxPanel()
        assertTrue((0 until panel.childCount).any { panel.getChildAt(it) is HangUpAlterView })
        tools.tap(8)
        assertEquals(facebook, shadowOf(app).nextStartedActivity.component)
        // The recorder service is looked for only after a second of idling.
        tools.tap(4)
        idle(1000)
        assertEquals(recorder.packageName, shadowOf(app).nextStartedService.`package`)
        // The screenshot broadcast is looked for after 400 ms of idling.
        tools.tap(3)
        idle(400)
        assertTrue(shadowOf(app).broadcastIntents.any { it.action == "android.intent.action.CAPTURE_SCREENSHOT" })

        // With the MIUI advanced settings, the brightness slot opens the boosted game's own settings,
        // under its label (here a styled one), in the portrait game's orientation (1).
        reportMiui()
        // GAME gets a SpannableString label and no launcher entry; gameName must still come out as
        // the plain text Racer.
        installApp(GAME, SpannableString("Racer"), launchable = false)
        BoosterPrefs.setCurrentBoosterPkg(GAME)
        // A new toolbox is built after the UI version and boosted package are set, and its index 7
        // is tapped.
        toolBox(app).tap(7)
        val settings = shadowOf(app).nextStartedActivity
        assertEquals(GameSettingsCopyActivity::class.java.name, settings.component!!.className)
        // The orientation default of -1 makes the check fail if the extra is missing.
        assertEquals(GAME to 1, settings.getStringExtra("gamePkg") to settings.getIntExtra("orientation", -1))
        assertEquals("Racer", settings.getStringExtra("gameName"))
    }

    /** A grid dismissed, reset and shown again shows its panel in place, and its fade-in removes nothing. */
    @Test
    fun gridShownAgainAfterADismissStaysShown() {
        // Measured and laid out at 1080 by 1920 so the panel has a size before show and dismiss
        // run.
        val tools = toolBox(app)
        tools.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        tools.layout(0, 0, 1080, 1920)
        var removed = 0
        tools.show()
        idle(1000)
        // The Runnable counts calls, so a removal run twice, or run again during the later show,
        // would leave 2.
        tools.dismiss(Runnable { removed++ })
        idle(1000)
        // reset sits between dismiss and show, as it does when a grid is used again.
        tools.reset()
        tools.show()
        // Two seconds covers the fade-in, after which the panel must be fully opaque and have a
        // translationY of 0.
        idle(2000)
        assertEquals(1, removed)
        assertEquals(1f to 0f, tools.getToolBoxPanel().alpha to tools.getToolBoxPanel().translationY)
    }
}
