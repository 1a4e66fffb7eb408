package com.xiaomi.gameboosterglobal.common.storage.prefs

import android.app.Application
import com.xiaomi.gameboosterglobal.common.app.GameApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The prefs as the screens and services call them: BoosterPrefs and CommonPrefs through the app's
 * provider, AppPrefs and RestorePrefs in local files.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PrefsTest {

    @Before
    fun setUp() {
        GameApp.init(RuntimeEnvironment.getApplication())
    }

    /** Each switch reads back what its setter wrote; the settings screens show game mode this way. */
    @Test
    fun boosterSwitchesReadWhatTheirSettersWrote() {
        val switches = listOf(
                BoosterPrefs::isGameModeEnabled to BoosterPrefs::setGameModeEnabled,
                BoosterPrefs::isPlayBoxEnabled to BoosterPrefs::setPlayBoxEnabled,
                BoosterPrefs::isAntiDisturbEnabled to BoosterPrefs::setAntiDisturbEnabled,
                BoosterPrefs::isAntiDisturbHandsFreeCallsEnabled to BoosterPrefs::setAntiDisturbHandsFreeCallsEnabled,
                BoosterPrefs::isAntiDisturbDisplayOptimizationEnabled to BoosterPrefs::setAntiDisturbDisplayOptimizationEnabled,
                BoosterPrefs::isAntiDisturbAntiMistakeTouchEnabled to BoosterPrefs::setAntiDisturbAntiMistakeTouchEnabled,
                BoosterPrefs::isAntiMassageEnabled to BoosterPrefs::setAntiMassageEnabled,
                BoosterPrefs::isNetworkOptimizationEnabled to BoosterPrefs::setNetworkOptimizationEnabled,
                BoosterPrefs::isAudioOptimizationEnabled to BoosterPrefs::setAudioOptimizationEnabled)
        val defaults = switches.map { it.first() }
        assertEquals(listOf(true, true, true, true, true, true, false, true, true), defaults)
        switches.forEachIndexed { i, (_, write) -> write(!defaults[i]) }
        switches.forEachIndexed { i, (read, _) -> assertEquals(read.name, !defaults[i], read()) }
    }

    @Test
    fun boosterValuesReadWhatTheirSettersWrote() {
        BoosterPrefs.setCurrentBoosterPkg("com.game")
        BoosterPrefs.setBrightnessValue(120)
        assertEquals("com.game", BoosterPrefs.getCurrentBoosterPkg())
        assertEquals(120, BoosterPrefs.getBrightnessValue())
        // the selected game falls back to the last played one until a selection is stored
        BoosterPrefs.setLastPlayedGame("com.played")
        assertEquals("com.played", BoosterPrefs.lastSelectedGame)
        BoosterPrefs.setLastSelectedGame("com.selected")
        assertEquals("com.selected", BoosterPrefs.lastSelectedGame)
        assertFalse(BoosterPrefs.isToolBoxGuidePortraitShown())
        BoosterPrefs.markToolBoxGuidePortraitShown()
        assertTrue(BoosterPrefs.isToolBoxGuidePortraitShown())
    }

    @Test
    fun commonValuesKeepTheirDefaultsUntilSet() {
        assertEquals("1545408000000:0", CommonPrefs.getGameLibVersionCode())
        assertEquals(0L, CommonPrefs.getGamesLastUpdateTime())
        CommonPrefs.setGameLibVersionCode("1600000000000:3")
        CommonPrefs.setGamesLastUpdateTime(42L)
        CommonPrefs.setUuid("id")
        assertEquals("1600000000000:3", CommonPrefs.getGameLibVersionCode())
        assertEquals(42L, CommonPrefs.getGamesLastUpdateTime())
        assertEquals("id", CommonPrefs.getUuid())
    }

    @Test
    fun appSwitchesReadWhatTheirSettersWrote() {
        for (value in listOf(false, true)) {
            AppPrefs.setOrientationPortrait(value)
            AppPrefs.setHomeBoostedGamesInGridStyle(value)
            assertEquals(value, AppPrefs.isOrientationPortrait())
            assertEquals(value, AppPrefs.isHomeBoostedGamesInGridStyle())
        }
        // the banner stays muted for the rest of the day it was closed on
        AppPrefs.putString2("mute_banner_date", "2000/01/01")
        assertTrue(AppPrefs.isMuteBannerExpired)
        AppPrefs.updateMuteBannerDate()
        assertFalse(AppPrefs.isMuteBannerExpired)
    }

    /** -1 tells "nothing saved" from a saved false, so a restore touches only what a boost changed. */
    @Test
    fun restoreFlagsAreTriState() {
        RestorePrefs.clearReadingModeEnabled()
        assertEquals(-1, RestorePrefs.isReadingModeEnabled())
        RestorePrefs.setReadingModeEnabled(false)
        assertEquals(0, RestorePrefs.isReadingModeEnabled())
        RestorePrefs.setReadingModeEnabled(true)
        assertEquals(1, RestorePrefs.isReadingModeEnabled())
        RestorePrefs.clearReadingModeEnabled()
        assertEquals(-1, RestorePrefs.isReadingModeEnabled())
        // a null package clears the saved one
        RestorePrefs.setAudioOptimizationPkg("com.game")
        RestorePrefs.setAudioOptimizationPkg(null)
        assertEquals("", RestorePrefs.getAudioOptimizationPkg())
    }
}
