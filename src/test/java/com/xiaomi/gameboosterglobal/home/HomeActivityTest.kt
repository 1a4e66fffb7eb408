package com.xiaomi.gameboosterglobal.home

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import android.widget.VideoView
import com.xiaomi.gameboosterglobal.R
import com.xiaomi.gameboosterglobal.common.storage.prefs.AppPrefs
import com.xiaomi.gameboosterglobal.common.storage.prefs.CommonPrefs
import com.xiaomi.gameboosterglobal.common.storage.room.BoostedGame
import com.xiaomi.gameboosterglobal.gamesmanage.ui.GamesManageActivity
import com.xiaomi.gameboosterglobal.home.model.GameListItem2
import com.xiaomi.gameboosterglobal.home.view.BoostedGamesAdapter
import com.xiaomi.gameboosterglobal.home.view.GridBoostedGamesAdapter
import com.xiaomi.gameboosterglobal.server.AcceleratorServer
import com.xiaomi.gameboosterglobal.service.GameBoosterService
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
import java.time.Duration
import kotlin.concurrent.thread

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
        AppPrefs.setHomeBoostedGamesInGridStyle(false)
        val uri = Uri.parse("content://com.xiaomi.gameboosterglobal.provider/boostedGames")
        thread { app.contentResolver.delete(uri, null, null) }.join()
        for (pkg in games) {
            val info = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = pkg.substringAfterLast('.') }
            shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = pkg; applicationInfo = info })
            val launcher = ComponentName(pkg, "$pkg.Main")
            shadowOf(app.packageManager).addActivityIfNotPresent(launcher)
            shadowOf(app.packageManager).addIntentFilterForActivity(launcher,
                    IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
            // Room refuses the main thread.
            thread { app.contentResolver.insert(uri, BoostedGame.toContentValues(BoostedGame(pkg))) }.join()
        }
    }

    @After
    fun destroyHome() {
        opened?.destroy()
    }

    /** Idles the main looper, its clock going on, until the condition holds or 10 s have passed. */
    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        assertTrue("timed out", condition())
    }

    /** Home with the privacy terms agreed and, as from the toolbox, no intro video. */
    private fun startHome(): HomeActivity {
        CommonPrefs.markPrivacyAgreementAgreed()
        val home = Robolectric.buildActivity(HomeActivity::class.java,
                Intent(app, HomeActivity::class.java).putExtra("gamebooster_entrance", "toolbox"))
                .also { opened = it }.setup().get()
        waitFor { carousel(home).layoutManager?.findViewByPosition(0) != null }
        return home
    }

    private fun carousel(home: HomeActivity) = home.findViewById<RecyclerView>(R.id.picker)

    private fun carouselPkgs(home: HomeActivity) = (carousel(home).adapter as BoostedGamesAdapter).data.map { it.pkg }

    private fun centred(home: HomeActivity, position: Int): View {
        carousel(home).layoutManager!!.scrollToPosition(position)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        return carousel(home).layoutManager!!.findViewByPosition(position)!!
    }

    private fun startedActivity(home: HomeActivity) = shadowOf(home).nextStartedActivity

    /** Home on a first start: the privacy dialog follows the intro video. */
    private fun homeAskingPrivacy(): HomeActivity {
        val home = Robolectric.buildActivity(HomeActivity::class.java).also { opened = it }.setup().get()
        shadowOf(home.findViewById<VideoView>(R.id.videoView)).onCompletionListener.onCompletion(null)
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        return home
    }

    private fun clickDialogButton(id: Int) = ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()

    @Test
    fun agreeingToPrivacyStoresConsentAndStartsTheService() {
        homeAskingPrivacy()
        shadowOf(app).clearStartedServices()
        clickDialogButton(R.id.positive_button)
        assertTrue(CommonPrefs.hasAgreedPrivacyAgreement())
        assertEquals(GameBoosterService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
    }

    @Test
    fun decliningPrivacyClosesHome() {
        val home = homeAskingPrivacy()
        assertFalse(home.isFinishing)
        clickDialogButton(R.id.negative_button)
        assertFalse(CommonPrefs.hasAgreedPrivacyAgreement())
        assertTrue(home.isFinishing)
    }

    @Test
    fun boostedGamesShowInCarouselAndDisplayButtonSwitchesToGrid() {
        val home = startHome()
        assertEquals(games.toSet(), carouselPkgs(home).dropLast(1).toSet())
        assertEquals("addGame", carouselPkgs(home).last())

        home.findViewById<View>(R.id.displayBtn).performClick()
        assertTrue(AppPrefs.isHomeBoostedGamesInGridStyle())
        val grid = home.findViewById<RecyclerView>(R.id.gridPicker)
        waitFor { (grid.adapter as? GridBoostedGamesAdapter)?.data?.isNotEmpty() == true }
        val items = (grid.adapter as GridBoostedGamesAdapter).data.map { it as GameListItem2 }
        assertEquals(1, items[0].itemType)
        assertEquals(carouselPkgs(home).dropLast(1), items.mapNotNull { it.gameInfo?.pkg })
        waitFor { home.findViewById<View>(R.id.gridGameListLayout).visibility == View.VISIBLE }
    }

    @Test
    fun orientationButtonSwitchesToLandscapeAndPersists() {
        val home = startHome()
        home.findViewById<View>(R.id.orientationBtn).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, home.requestedOrientation)
        assertFalse(AppPrefs.isOrientationPortrait())
    }

    @Test
    fun playLaunchesTheCentredGame() {
        val home = startHome()
        centred(home, 1)
        home.findViewById<View>(R.id.play).performClick()
        assertEquals(carouselPkgs(home)[1], startedActivity(home).component!!.packageName)
    }

    @Test
    fun tapOnTheCentredGameLaunchesIt() {
        val home = startHome()
        centred(home, 0).performClick()
        assertEquals(carouselPkgs(home)[0], startedActivity(home).component!!.packageName)
    }

    @Test
    fun bannerCardFromTheServerBindsBelowTheGames() {
        System.setProperty("gbg.base.url", "http://127.0.0.1:${AcceleratorServer.start(0)}")
        AppPrefs.putString2("mute_banner_date", "")
        try {
            val home = startHome()
            waitFor { home.findViewById<TextView>(R.id.titleOfHorizontalList)?.text == "New this week" }
            assertEquals(3, home.findViewById<RecyclerView>(R.id.gameListRV).adapter!!.itemCount)
        } finally {
            System.clearProperty("gbg.base.url")
        }
    }

    @Test
    fun addTileOpensGamesManage() {
        val home = startHome()
        centred(home, games.size).performClick()
        assertEquals(GamesManageActivity::class.java.name, startedActivity(home).component!!.className)
    }
}
