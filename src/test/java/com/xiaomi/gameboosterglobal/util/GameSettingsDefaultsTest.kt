package com.xiaomi.gameboosterglobal.util

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class GameSettingsDefaultsTest {

    /**
     * Each default is a position of its seek bar, never BoostedGame's -1 for unset; the edge range
     * has FourSwitchSeekBar's four levels; an unknown key reads as unset.
     */
    @Test
    fun defaultsFitTheirControls() {
        val keys = listOf(GameSettingsDefaults.followHandToleranceKey(),
                GameSettingsDefaults.fingerUpThresholdKey(), GameSettingsDefaults.edgeRangeKey())
        for (key in keys) {
            assertTrue(key, GameSettingsDefaults.getDefaultValue(key) in 0..GameSettingsDefaults.getMaxValue(key))
        }
        assertEquals(3, GameSettingsDefaults.getMaxValue(GameSettingsDefaults.edgeRangeKey()))
        assertEquals(-1, GameSettingsDefaults.getDefaultValue("hdr"))
        assertEquals(-1, GameSettingsDefaults.getMaxValue("hdr"))
    }
}
