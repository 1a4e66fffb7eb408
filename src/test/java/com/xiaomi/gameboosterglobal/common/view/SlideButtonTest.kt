/*
 * Checks that SettingsSlideButton tells its OnCheckedListener only about changes made by a tap,
 * while setChecked changes the state silently.
 */
package com.xiaomi.gameboosterglobal.common.view

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SlideButtonTest {

    @Test
    fun tapTogglesAndTellsListenerButSetCheckedDoesNot() {
        val button = SettingsSlideButton(RuntimeEnvironment.getApplication())
        val reported = ArrayList<Boolean>()
        button.setOnCheckedListener(object : SlideButton.OnCheckedListener {
            override fun onCheckedChanged(isChecked: Boolean) {
                reported.add(isChecked)
            }
        })

        // Set from code: the state becomes true and nothing is reported.
        button.setChecked(true)
        assertTrue(button.isChecked)
        assertEquals(emptyList<Boolean>(), reported)

        // Each click flips the current state and reports it: true to false, then back to true,
        // giving false then true in order.
        button.performClick()
        assertFalse(button.getIsChecked())
        button.performClick()
        assertTrue(button.isChecked)
        assertEquals(listOf(false, true), reported)
    }
}
