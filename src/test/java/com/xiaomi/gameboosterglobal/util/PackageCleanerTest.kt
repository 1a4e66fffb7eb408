package com.xiaomi.gameboosterglobal.util

import android.app.ActivityManager
import android.app.Application
import com.xiaomi.gameboosterglobal.common.app.GameApp
import com.xiaomi.gameboosterglobal.common.manager.WhiteListManager
import com.xiaomi.gameboosterglobal.common.storage.prefs.BoosterPrefs
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PackageCleanerTest {

    private fun process(pkg: String) = ActivityManager.RunningAppProcessInfo(pkg, 0, arrayOf(pkg))

    /** One-key clean ends the background apps but the caller, the boosted game and the whitelist. */
    @Test
    fun cleanSparesCallerGameAndWhitelist() {
        val app = RuntimeEnvironment.getApplication()
        GameApp.init(app)
        runBlocking { WhiteListManager.updateWhiteList("com.white", true).join() }
        BoosterPrefs.setCurrentBoosterPkg("com.game")
        val activityManager = shadowOf(app.getSystemService(ActivityManager::class.java))
        // the shadow keeps the last package ended, so the spared ones come last
        activityManager.setProcesses(listOf(process("com.other"), process("com.game"),
                process("com.white"), process(app.packageName)))

        runBlocking { PackageCleaner.clean(app, app.packageName).join() }

        assertEquals("com.other", activityManager.backgroundPackage)
    }
}
