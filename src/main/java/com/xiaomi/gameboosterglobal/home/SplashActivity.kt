/*
 * Launcher entry point that reports activation, opens HomeActivity or LandscapeHomeActivity
 * depending on the stored orientation preference, then finishes itself with no transition
 * animation.
 */
package com.xiaomi.gameboosterglobal.home

import android.content.Intent
import android.os.Bundle
import com.xiaomi.gameboosterglobal.R
import com.xiaomi.gameboosterglobal.base.AppActivity
import com.xiaomi.gameboosterglobal.common.storage.prefs.AppPrefs
import com.xiaomi.gameboosterglobal.statistics.events.MainEvents

class SplashActivity : AppActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so it applies before the window is created.
        setTheme(R.style.ThemeNoAnimation)
        super.onCreate(savedInstanceState)
        MainEvents.reportActive(intent)

        val clz = if (AppPrefs.isOrientationPortrait()) {
            HomeActivity::class.java
        } else {
            LandscapeHomeActivity::class.java
        }
        startActivity(Intent(this, clz))
        overridePendingTransition(0, 0)
        finish()
    }
}
