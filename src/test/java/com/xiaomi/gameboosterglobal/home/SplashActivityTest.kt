/*
 * Checks that SplashActivity finishes at once and starts the home screen that the stored
 * orientation preference asks for: HomeActivity when portrait is set, LandscapeHomeActivity when
 * it is not.
 */
package com.xiaomi.gameboosterglobal.home

import com.xiaomi.gameboosterglobal.common.storage.prefs.AppPrefs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    /** AppPrefs keeps its values from one test to the next. */
    @After
    fun restorePortrait() {
        AppPrefs.setOrientationPortrait(true)
    }

    /**
     * Runs the splash through its full lifecycle, requires that it is finishing, and returns the
     * class name of the activity it started; the !! fails the test if that intent has no
     * component.
     */
    private fun startedBySplash(): String {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertTrue(splash.isFinishing)
        return shadowOf(splash).nextStartedActivity.component!!.className
    }

    @Test
    fun opensHomeOrLandscapeHomeAsTheOrientationPrefSays() {
        AppPrefs.setOrientationPortrait(true)
        assertEquals(HomeActivity::class.java.name, startedBySplash())
        AppPrefs.setOrientationPortrait(false)
        assertEquals(LandscapeHomeActivity::class.java.name, startedBySplash())
    }
}
