/*
 * Robolectric tests of the settings screens' switches. Each row tap must flip its SlideButton and
 * the matching BoosterPrefs value, and a newly built activity must show the stored state. Game
 * mode gates the enabled state of the sections below it, and do-not-disturb gates its own detail
 * rows. The optimisation screen is checked against a PowerKeeper bound through bindDeviceServices.
 * A landscape test switches AppPrefs to landscape, and backToPortrait undoes that.
 */
package com.xiaomi.gameboosterglobal.setting.ui

import android.app.Activity
import android.os.Looper
import android.view.View
import com.xiaomi.gameboosterglobal.PowerKeeper
import com.xiaomi.gameboosterglobal.R
import com.xiaomi.gameboosterglobal.bindDeviceServices
import com.xiaomi.gameboosterglobal.common.storage.prefs.AppPrefs
import com.xiaomi.gameboosterglobal.common.storage.prefs.BoosterPrefs
import com.xiaomi.gameboosterglobal.common.view.SlideButton
import com.xiaomi.gameboosterglobal.idleUntil
import com.xiaomi.gameboosterglobal.view
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class SettingsSwitchesTest {

    /**
     * Casts the view to SlideButton, so an id of any other view type throws ClassCastException.
     */
    private fun Activity.isChecked(id: Int) = (view(id) as SlideButton).isChecked

    /** A tap on each row flips its switch and stores the new state, which the switch shows next time. */
    private fun Activity.assertRowsPersist(rows: Map<Int, Pair<Int, () -> Boolean>>) {
        rows.forEach { (row, switchAndPref) ->
            val (switch, pref) = switchAndPref
            // The stored value is read before the click, so the check holds whatever state earlier
            // steps left. The click goes to the row, not the switch, so the row must pass it on.
            val before = pref()
            assertEquals(before, isChecked(switch))
            view(row).performClick()
            assertEquals(!before, pref())
            assertEquals(!before, isChecked(switch))
        }
    }

    @After
    fun backToPortrait() {
        // AppPrefs keeps one SharedPreferences for every test of this run
        AppPrefs.setOrientationPortrait(true)
    }

    @Test
    fun switchesPersistAndGameModeGatesTheSectionsBelow() {
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        val sections = intArrayOf(R.id.whiteListSetting, R.id.optimizationSettings, R.id.playBoxSetting,
                R.id.noDisturbSetting, R.id.noDisturbMoreSetting, R.id.advancedSetting)

        // The sections are checked as disabled right after this single flip, so game mode must
        // start on and be turned off here.
        settings.assertRowsPersist(mapOf(R.id.gameModeSetting to (R.id.gameModeSlideBtn to { BoosterPrefs.isGameModeEnabled() })))
        sections.forEach { assertFalse(settings.view(it).isEnabled) }
        // The switch itself, not its row, is clicked here, which shows it also stores the state
        // and re-enables the sections.
        settings.view(R.id.gameModeSlideBtn).performClick()
        assertTrue(BoosterPrefs.isGameModeEnabled())
        sections.forEach { assertTrue(settings.view(it).isEnabled) }

        // Both start on and are flipped off, as the reopened screen later reads both unchecked.
        settings.assertRowsPersist(mapOf(
                R.id.playBoxSetting to (R.id.playBoxSlideBtn to { BoosterPrefs.isPlayBoxEnabled() }),
                R.id.noDisturbSetting to (R.id.noDisturbSlideBtn to { BoosterPrefs.isAntiDisturbEnabled() })))
        // With do-not-disturb now off, the more row stays disabled even though game mode is on.
        assertFalse(settings.view(R.id.noDisturbMoreSetting).isEnabled)

        // A second activity reads only stored prefs, which shows the off states were persisted and
        // not just drawn by the first screen.
        val reopened = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        assertFalse(reopened.isChecked(R.id.playBoxSlideBtn))
        assertFalse(reopened.isChecked(R.id.noDisturbSlideBtn))
        assertFalse(reopened.view(R.id.noDisturbMoreSetting).isEnabled)
        // Game mode coming back leaves the more row off while DND is off
        reopened.view(R.id.gameModeSetting).performClick()
        // The first click turns game mode off and the second turns it back on, so the gating runs
        // again on the reopened screen.
        reopened.view(R.id.gameModeSetting).performClick()
        assertTrue(reopened.view(R.id.noDisturbSetting).isEnabled)
        assertFalse(reopened.view(R.id.noDisturbMoreSetting).isEnabled)
    }

    @Test
    fun doNotDisturbDetailsAndOptimisationsApply() {
        // The three do-not-disturb detail rows live on their own activity and are checked the same
        // way as the main switches.
        Robolectric.buildActivity(AntiDisturbSettingsActivity::class.java).setup().get().assertRowsPersist(mapOf(
                R.id.handsFreeCallsSetting to (R.id.handsFreeCallsSlideBtn to { BoosterPrefs.isAntiDisturbHandsFreeCallsEnabled() }),
                R.id.displayOptimizationSetting to (R.id.displayOptimizationSlideBtn to { BoosterPrefs.isAntiDisturbDisplayOptimizationEnabled() }),
                R.id.antiMistakeTouchSetting to (R.id.antiMistakeTouchSlideBtn to { BoosterPrefs.isAntiDisturbAntiMistakeTouchEnabled() })))

        // The power keeper in thermal mode 2, with game optimisation on
        val powerKeeper = PowerKeeper(2)
        // Bound before the optimisation activity is built.
        bindDeviceServices(RuntimeEnvironment.getApplication(), powerKeeper)
        val optimisation = Robolectric.buildActivity(OptimizationDetailSettingsActivity::class.java).setup().get()
        optimisation.assertRowsPersist(mapOf(
                R.id.networkOptimizationSetting to (R.id.networkOptimizationSlideBtn to { BoosterPrefs.isNetworkOptimizationEnabled() }),
                R.id.audioOptimizationSetting to (R.id.audioOptimizationSlideBtn to { BoosterPrefs.isAudioOptimizationEnabled() })))
        // The performance row appears once the service reports mode 2, and a tap goes to the service
        shadowOf(Looper.getMainLooper()).idle()
        // Checked only after the main looper has idled, so whatever the screen queued on the
        // service's answer has run.
        assertEquals(View.GONE, optimisation.view(R.id.loadingView).visibility)
        assertEquals(View.VISIBLE, optimisation.view(R.id.performanceOptimizationSetting).visibility)
        // Reads on, matching the PowerKeeper it was bound to.
        assertTrue(optimisation.isChecked(R.id.performanceOptimizationSlideBtn))
        optimisation.view(R.id.performanceOptimizationSetting).performClick()
        // This row does not go through BoosterPrefs: the tap is seen as the PowerKeeper's enabled
        // flag turning false.
        assertEquals(false, powerKeeper.enabled)
    }

    @Test
    @Config(qualifiers = "land")
    fun inLandscapeTheDoNotDisturbSwitchGatesItsDetailsAndTabsFollowGameMode() {
        // Set before the activity is built, together with the land qualifier, so the screen opens
        // in its landscape form.
        AppPrefs.setOrientationPortrait(false)
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        // R.id.dnd is a tab whose rows are not found at once, so the test polls for
        // noDisturbSetting.
        settings.view(R.id.dnd).performClick()
        idleUntil { settings.findViewById<View>(R.id.noDisturbSetting) != null }
        val details = intArrayOf(R.id.handsFreeCallsSetting, R.id.displayOptimizationSetting, R.id.antiMistakeTouchSetting)
        details.forEach { assertTrue(settings.view(it).isEnabled) }
        // Turning do-not-disturb off from its tab stores false and disables all three detail rows.
        settings.view(R.id.noDisturbSetting).performClick()
        assertFalse(BoosterPrefs.isAntiDisturbEnabled())
        details.forEach { assertFalse(settings.view(it).isEnabled) }

        settings.view(R.id.general).performClick()
        idleUntil { settings.findViewById<View>(R.id.gameModeSetting) != null }
        // Turning game mode off disables every tab except general, which holds the switch that
        // turns it back on.
        settings.view(R.id.gameModeSetting).performClick()
        intArrayOf(R.id.experience, R.id.tools, R.id.dnd, R.id.advanced).forEach { assertFalse(settings.view(it).isEnabled) }
        assertTrue(settings.view(R.id.general).isEnabled)
    }
}
