package com.xiaomi.gameboosterglobal.util

import android.app.Application
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemProperties

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FeatureSwitchTest {

    @After
    fun tearDown() {
        MiuiSystemInfo.setUiVersion(null)
    }

    /** The MIUI features follow the MIUI version the device reports (the SDK here is past P). */
    @Test
    fun gatesFollowTheReportedMiuiVersion() {
        MiuiSystemInfo.setUiVersion(null)
        assertFalse(FeatureSwitch.isSupported())
        assertFalse(FeatureSwitch.isEnabled())

        MiuiSystemInfo.setUiVersion(null)
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V12")
        assertTrue(FeatureSwitch.isSupported())
        assertTrue(FeatureSwitch.isEnabled())
    }
}
