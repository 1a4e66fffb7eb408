/*
 * Opens HomeActivity over two installed, boosted games. It checks the first-start privacy flow,
 * the carousel and grid of boosted games, launching from them, and keeping the centred game across
 * a saved state. It also checks a recycled banner row and the banner card from a replacement
 * server. Before each test, installGames resets the prefs and storage that the app's singletons
 * keep. The controller of each opened home is held in opened, so destroyHome can destroy it and
 * clear the gbg.base.url property.
 */
package com.xiaomi.gameboosterglobal.home

import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Rect
import android.os.Bundle
import android.os.Looper
import android.os.Parcel
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import android.widget.VideoView
import com.xiaomi.gameboosterglobal.R
import com.xiaomi.gameboosterglobal.bean.GameListItem
import com.xiaomi.gameboosterglobal.common.net.NetObserver
import com.xiaomi.gameboosterglobal.common.storage.prefs.AppPrefs
import com.xiaomi.gameboosterglobal.common.storage.prefs.CommonPrefs
import com.xiaomi.gameboosterglobal.common.view.bannercard.BannerVerticalListAdapter
import com.xiaomi.gameboosterglobal.common.view.carousel.CarouselLayoutManager
import com.xiaomi.gameboosterglobal.emptyStorage
import com.xiaomi.gameboosterglobal.gamesmanage.ui.GamesManageActivity
import com.xiaomi.gameboosterglobal.home.model.GridGameItem
import com.xiaomi.gameboosterglobal.home.view.BoostedGamesAdapter
import com.xiaomi.gameboosterglobal.home.view.GridBoostedGamesAdapter
import com.xiaomi.gameboosterglobal.idleUntil
import com.xiaomi.gameboosterglobal.insertBoostedGame
import com.xiaomi.gameboosterglobal.installApp
import com.xiaomi.gameboosterglobal.service.GameBoosterService
import com.xiaomi.gameboosterglobal.useReplacementServer
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    private val games = listOf("com.example.alpha", "com.example.beta")
    /** The home the test opened: its hardware readout polls on the app's threads until it is destroyed. */
    private var opened: ActivityController<HomeActivity>? = null

    @Before
    fun installGames() {
        // The prefs and the database outlive a test in the app's singletons.
        AppPrefs.setOrientationPortrait(true)
        // The carousel, not the grid, is the starting layout, and the display button test switches
        // it.
        AppPrefs.setHomeBoostedGamesInGridStyle(false)
        emptyStorage()
        for (pkg in games) {
            // The label is the text after the last dot: alpha and beta.
            installApp(pkg, pkg.substringAfterLast('.'))
            insertBoostedGame(pkg)
        }
    }

    @After
    fun destroyHome() {
        opened?.destroy()
        System.clearProperty("gbg.base.url")
    }

    /**
     * The toolbox entrance skips the intro video, so setup goes straight to the content or to the
     * privacy dialog.
     */
    private val fromToolbox get() = Intent(app, HomeActivity::class.java).putExtra("gamebooster_entrance", "toolbox")

    /** Home with the privacy terms agreed and, as from the toolbox, no intro video. */
    private fun startHome(): HomeActivity {
        // Agreeing first keeps the privacy dialog from showing over the content.
        CommonPrefs.markPrivacyAgreementAgreed()
        val home = Robolectric.buildActivity(HomeActivity::class.java, fromToolbox)
                .also { opened = it }.setup().get()
        // The carousel fills asynchronously, and once item 0 is laid out the games have arrived.
        idleUntil { carousel(home).layoutManager?.findViewByPosition(0) != null }
        return home
    }

    private fun carousel(home: HomeActivity) = home.findViewById<RecyclerView>(R.id.picker)

    private fun carouselPkgs(home: HomeActivity) = (carousel(home).adapter as BoostedGamesAdapter).data.map { it.pkg }

    private fun centred(home: HomeActivity, position: Int): View {
        carousel(home).layoutManager!!.scrollToPosition(position)
        // 100 ms lets the scroll settle, so the returned view is the one now centred.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        return carousel(home).layoutManager!!.findViewByPosition(position)!!
    }

    private fun startedActivity(home: HomeActivity) = shadowOf(home).nextStartedActivity

    /** Home on a first start: the privacy dialog follows the intro video. */
    private fun homeAskingPrivacy(): HomeActivity {
        val home = Robolectric.buildActivity(HomeActivity::class.java).also { opened = it }.setup().get()
        // Fires the video's completion by hand through its shadow, after which the privacy dialog
        // is expected.
        shadowOf(home.findViewById<VideoView>(R.id.videoView)).onCompletionListener.onCompletion(null)
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        return home
    }

    private fun clickDialogButton(id: Int) = ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()

    @Test
    fun agreeingToPrivacyStoresConsentAndStartsTheService() {
        homeAskingPrivacy()
        // Clears services started during setup, so the next started service is the one that
        // agreeing starts.
        shadowOf(app).clearStartedServices()
        clickDialogButton(R.id.positive_button)
        assertTrue(CommonPrefs.hasAgreedPrivacyAgreement())
        assertEquals(GameBoosterService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
    }

    /** From the toolbox there is no video, so the dialog shows at once; a network change meanwhile reloads nothing. */
    @Test
    fun decliningPrivacyClosesHome() {
        val home = Robolectric.buildActivity(HomeActivity::class.java, fromToolbox).also { opened = it }.setup().get()
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        // A network change while the dialog is up must not act on home, which stays open until the
        // user answers.
        home.onNetChanged(NetObserver.NetAction(true, true, true))
        assertFalse(home.isFinishing)
        clickDialogButton(R.id.negative_button)
        assertFalse(CommonPrefs.hasAgreedPrivacyAgreement())
        assertTrue(home.isFinishing)
    }

    @Test
    fun boostedGamesShowInCarouselAndGridAndTheDisplayAndOrientationButtonsPersist() {
        val home = startHome()
        // The last adapter entry is the add tile, keyed addGame. The rest are the two games, in
        // any order.
        assertEquals(games.toSet(), carouselPkgs(home).dropLast(1).toSet())
        assertEquals("addGame", carouselPkgs(home).last())

        home.findViewById<View>(R.id.displayBtn).performClick()
        assertTrue(AppPrefs.isHomeBoostedGamesInGridStyle())
        val grid = home.findViewById<RecyclerView>(R.id.gridPicker)
        idleUntil { (grid.adapter as? GridBoostedGamesAdapter)?.data?.isNotEmpty() == true }
        val items = (grid.adapter as GridBoostedGamesAdapter).data.map { it as GridGameItem }
        // The first grid entry has itemType 1. The grid's games follow the carousel's order,
        // without the add tile.
        assertEquals(1, items[0].itemType)
        assertEquals(carouselPkgs(home).dropLast(1), items.mapNotNull { it.gameInfo?.pkg })
        // The grid layout becomes visible after its data arrives, so the test waits for it.
        idleUntil { home.findViewById<View>(R.id.gridGameListLayout).visibility == View.VISIBLE }

        home.findViewById<View>(R.id.orientationBtn).performClick()
        // Starting from portrait, the button switches to sensor landscape and stores portrait as
        // false.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, home.requestedOrientation)
        assertFalse(AppPrefs.isOrientationPortrait())
    }

    /**
     * Play and a tap on the centred game launch it, and its neighbour shows beside it; a tap on the
     * add tile opens games manage.
     */
    @Test
    fun playOrATapLaunchesTheCentredGameAndTheAddTileOpensGamesManage() {
        val home = startHome()
        centred(home, 1)
        home.findViewById<View>(R.id.play).performClick()
        // Play launches the game at the centred position 1.
        assertEquals(carouselPkgs(home)[1], startedActivity(home).component!!.packageName)

        centred(home, 0).performClick()
        assertEquals(carouselPkgs(home)[0], startedActivity(home).component!!.packageName)
        // The centred game's neighbour stands at least partly on screen.
        val neighbour = Rect().apply { carousel(home).layoutManager!!.findViewByPosition(1)!!.getHitRect(this) }
        assertTrue(neighbour.left < carousel(home).width)

        // Position games.size, here 2, is the add tile after the two games.
        centred(home, games.size).performClick()
        assertEquals(GamesManageActivity::class.java.name, startedActivity(home).component!!.className)
    }

    /** After the process is killed in the background, home comes back to the game it showed. */
    @Test
    fun theCentredGameIsKeptInTheSavedState() {
        val home = startHome()
        centred(home, 1)
        // Saves the state, then destroys the first home, as when the process is killed.
        val saved = Bundle().also { opened!!.saveInstanceState(it).destroy() }
        // Writing the bundle to a Parcel and reading it back puts it through the same flattening
        // as a real restore, so any value that cannot be parcelled would fail here.
        val parcel = Parcel.obtain().apply { writeBundle(saved); setDataPosition(0) }
        val again = Robolectric.buildActivity(HomeActivity::class.java, home.intent)
                .also { opened = it }.setup(parcel.readBundle(javaClass.classLoader)).get()
        idleUntil { carousel(again).layoutManager?.findViewByPosition(0) != null }
        // The restored home centres position 1 again, not 0.
        assertEquals(1, (carousel(again).layoutManager as CarouselLayoutManager).currentPosition)
    }

    /** A recycled row of a vertical banner shows the description of the game it now holds. */
    @Test
    fun recycledBannerRowShowsTheNewGamesDescription() {
        val home = startHome()
        val games = listOf(GameListItem(name = "Puzzle"), GameListItem(name = "Tower", desc = "Build it high"))
        val adapter = BannerVerticalListAdapter(home, "Play", games, 600)
        val holder = adapter.createViewHolder(carousel(home), 0)
        // The first game is built without a description and the second with one. Binding both on
        // the same holder checks that the desc view is made visible again.
        adapter.bindViewHolder(holder, 0)
        adapter.bindViewHolder(holder, 1)
        assertEquals(View.VISIBLE, holder.getView<TextView>(R.id.desc).visibility)
    }

    /**
     * Closing the banner mutes it for the rest of that day; on another day it shows again, and a tap
     * on one of its games opens that game's link.
     */
    @Test
    fun bannerCardFromTheServerBindsBelowTheGames() {
        // Muting today means the mute has not yet expired.
        AppPrefs.updateMuteBannerDate()
        assertFalse(AppPrefs.isMuteBannerExpired)
        // Rewriting the stored mute date to an earlier day makes the mute expire, so the banner
        // shows.
        AppPrefs.putString("mute_banner_date", "2000/01/01")
        useReplacementServer()
        val home = startHome()
        // Waits for the banner title sent by the replacement server.
        idleUntil { home.findViewById<TextView>(R.id.titleOfHorizontalList)?.text == "New this week" }
        val banner = home.findViewById<RecyclerView>(R.id.gameListRV)
        // The banner's horizontal list holds three games.
        assertEquals(3, banner.adapter!!.itemCount)
        banner.getChildAt(0).findViewById<View>(R.id.respondingArea).performClick()
        // A tap on the first game's responding area starts an activity whose data is that game's
        // store link.
        assertEquals("https://play.google.com/store/apps/details?id=com.example.tower", startedActivity(home).dataString)
    }
}
