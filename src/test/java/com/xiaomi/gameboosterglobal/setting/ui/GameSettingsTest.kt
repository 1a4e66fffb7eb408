/*
 * Tests the per-game settings screen end to end. It opens the screen as a user would, with a tap
 * on a row in GameListSettingsActivity, releases seek bars and waits for the boostedGames row to
 * change, then restores defaults through the confirm dialog. Each check reads the stored row back
 * through query, so the test waits on storage rather than on the views. A separate test measures
 * MaxWidthLinearLayout under a narrow AT_MOST width.
 */
package com.xiaomi.gameboosterglobal.setting.ui

import android.arch.lifecycle.ViewModelProviders
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.SeekBar
import com.xiaomi.gameboosterglobal.R
import com.xiaomi.gameboosterglobal.common.storage.room.BoostedGame
import com.xiaomi.gameboosterglobal.idleUntil
import com.xiaomi.gameboosterglobal.insertBoostedGame
import com.xiaomi.gameboosterglobal.installApp
import com.xiaomi.gameboosterglobal.query
import com.xiaomi.gameboosterglobal.rowWithText
import com.xiaomi.gameboosterglobal.setting.viewmodel.GameSettingsViewModel
import com.xiaomi.gameboosterglobal.util.GameSettingsDefaults
import com.xiaomi.gameboosterglobal.view
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class GameSettingsTest {

    private val pkg = "com.example.racer"

    /**
     * Reads the single boostedGames row for pkg; single() fails if that row is missing or
     * duplicated.
     */
    private fun storedGame() = query("boostedGames", arrayOf(pkg)) { BoostedGame.fromCursor(it)!! }.single()

    /** Opens the game's screen with a tap in the advanced list, and waits for the stored game to load. */
    private fun openSettings(): GameSettingsActivity {
        val list = Robolectric.buildActivity(GameListSettingsActivity::class.java).setup().get()
        val games = list.view(R.id.recyclerView) as RecyclerView
        idleUntil { games.rowWithText(R.id.title, "Racer") != null }
        games.rowWithText(R.id.title, "Racer")!!.performClick()
        // The tap only records an intent on the shadow, so the settings activity is built from
        // that intent to get the same extras.
        val intent = shadowOf(list).nextStartedActivity
        val activity = Robolectric.buildActivity(GameSettingsActivity::class.java, intent).setup().get()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.fragment)!!
        // The ViewModel is scoped to the fragment, and the wait ends once its gameInfo has a
        // value.
        val loaded = ViewModelProviders.of(fragment).get(GameSettingsViewModel::class.java).gameInfo
        idleUntil { loaded.value != null }
        return activity
    }

    /** The user lets go of a seek bar at [progress]. */
    private fun SeekBar.release(progress: Int) {
        this.progress = progress
        // Setting progress from code does not call onStopTrackingTouch, so the stop callback is
        // invoked by hand, as a lifted finger would.
        shadowOf(this).onSeekBarChangeListener.onStopTrackingTouch(this)
    }

    private fun GameSettingsActivity.seekBar(id: Int, inner: Boolean = false): SeekBar {
        // The edge and HDR controls wrap their SeekBar in a container and are reached through the
        // inner seekBar id; the follow-hand control is the SeekBar itself.
        return if (inner) view(id).findViewById(R.id.seekBar) else view(id) as SeekBar
    }

    @Test
    fun changesReachTheGameRowAndRestoreResetsThem() {
        installApp(pkg, "Racer")
        insertBoostedGame(pkg)
        val followHandDefault = GameSettingsDefaults.getDefaultValue(GameSettingsDefaults.followHandToleranceKey())
        val settings = openSettings()
        assertEquals(followHandDefault, settings.seekBar(R.id.followHandSeekBar).progress)

        settings.seekBar(R.id.followHandSeekBar).release(8)
        idleUntil { storedGame().followHand == 8 }
        settings.seekBar(R.id.edgeSwitchSeekBar, inner = true).release(100)
        // The stored values differ from the progress given: 100 becomes edge 3 and 40 becomes hdr
        // 1.
        idleUntil { storedGame().edge == 3 }
        settings.seekBar(R.id.hdrSwitchSeekBar, inner = true).release(40)
        idleUntil { storedGame().hdr == 1 }
        assertEquals(8, storedGame().followHand)

        settings.view(R.id.restore).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirm).performClick()
        // After restore, edge and hdr are back at -1, and a freshly opened screen shows the
        // follow-hand default again.
        idleUntil { storedGame().edge == -1 }
        assertEquals(-1, storedGame().hdr)
        val reopened = openSettings()
        assertEquals(followHandDefault, reopened.seekBar(R.id.followHandSeekBar).progress)

        // Back closes the screen through the fragment
        settings.onBackPressed()
        assertTrue(settings.isFinishing)
    }

    /** A settings item is as wide as its maximum, or as its parent where that is narrower. */
    @Test
    fun maxWidthItemFitsANarrowParent() {
        val item = MaxWidthLinearLayout(RuntimeEnvironment.getApplication())
        val max = item.resources.getDimensionPixelSize(R.dimen.game_settings_item_max_width)
        item.measure(View.MeasureSpec.makeMeasureSpec(max / 2, View.MeasureSpec.AT_MOST), View.MeasureSpec.UNSPECIFIED)
        assertEquals(max / 2, item.measuredWidth)
    }
}
