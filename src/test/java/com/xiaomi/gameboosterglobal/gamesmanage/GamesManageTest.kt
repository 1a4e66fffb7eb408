/*
 * Opens GamesManageActivity with one boosted game, one installed game not yet boosted and a
 * non-launchable app, then ticks, unticks and saves. It checks that the title counts the ticked
 * games and that saving adds ticked games to the boosted list. It also checks that unticked
 * boosted games go on the blacklist, and that the result code is OK only when something was added.
 */
package com.xiaomi.gameboosterglobal.gamesmanage

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.widget.CheckBox
import android.widget.TextView
import com.xiaomi.gameboosterglobal.R
import com.xiaomi.gameboosterglobal.gamesmanage.ui.GamesManageActivity
import com.xiaomi.gameboosterglobal.idleUntil
import com.xiaomi.gameboosterglobal.insertBoostedGame
import com.xiaomi.gameboosterglobal.installApp
import com.xiaomi.gameboosterglobal.providerPkgs
import com.xiaomi.gameboosterglobal.rowWithText
import com.xiaomi.gameboosterglobal.view
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GamesManageTest {

    private lateinit var screen: GamesManageActivity

    /** Opens games manage with an installed boosted game, an installed new game and a service app. */
    private fun open(old: String, new: String) {
        installApp(old, "Old Game")
        installApp(new, "New Game")
        // Not launchable, and the list is expected to leave it out.
        installApp("com.example.sync", "Sync Service", launchable = false)
        insertBoostedGame(old)
        screen = Robolectric.buildActivity(GamesManageActivity::class.java).setup().get()
        // The rows bind asynchronously, and both must be present before any checkbox is read.
        idleUntil { row("New Game") != null && row("Old Game") != null }
    }

    private fun row(name: String) = (screen.view(R.id.gameList) as RecyclerView).rowWithText(R.id.appName, name)

    private fun checkbox(name: String) = row(name)!!.findViewById<CheckBox>(R.id.checkbox)

    private fun title() = (screen.view(R.id.actionBarTitle) as TextView).text.toString()

    /**
     * getQuantityString takes n twice: once to pick the plural form and once as the formatted
     * count.
     */
    private fun selected(n: Int) = screen.resources.getQuantityString(R.plurals.gbg_game_list_manage_title_selected, n, n)

    @Test
    fun tickingAddsUntickingBlacklistsAndTheTitleCounts() {
        open("com.example.old", "com.example.new")
        assertTrue(checkbox("Old Game").isChecked)
        assertFalse(checkbox("New Game").isChecked)
        // Only the already boosted game starts ticked, so the count is 1.
        assertEquals(selected(1), title())
        assertEquals(null, row("Sync Service"))

        checkbox("New Game").performClick()
        assertEquals(selected(2), title())
        // A tap on the row, not only on its checkbox, toggles the tick.
        row("Old Game")!!.performClick()
        assertFalse(checkbox("Old Game").isChecked)
        assertEquals(selected(1), title())

        screen.view(R.id.saveBtn).performClick()
        // Each list has a job of its own; the blacklist's takes the old game off the boosted list last.
        idleUntil { "com.example.old" !in providerPkgs("boostedGames") && "com.example.new" in providerPkgs("boostedGames") }
        // Unticking a boosted game puts it on the blacklist as well as taking it off the boosted
        // list.
        assertTrue("com.example.old" in providerPkgs("blackListGames"))
        assertTrue(screen.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
    }

    @Test
    fun savingWithNothingAddedClosesWithoutResult() {
        open("com.example.dropped", "com.example.skipped")
        // Unticks the boosted game and leaves the new one unticked, so saving adds nothing.
        row("Old Game")!!.performClick()
        screen.view(R.id.saveBtn).performClick()
        idleUntil { "com.example.dropped" in providerPkgs("blackListGames") }
        // The unticked new game is not added.
        assertFalse("com.example.skipped" in providerPkgs("boostedGames"))
        assertTrue(screen.isFinishing)
        // With nothing added the activity still finishes, but with RESULT_CANCELED rather than
        // RESULT_OK.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).resultCode)
    }
}
