/*
 * Hosts the home screen, which shows the boosted games list, an optional intro video and a banner
 * card. onCreate sets the layout and icons, then runs onAgree at once if consent is stored;
 * otherwise it waits until the video completes and checkPrivacy shows the dialog, which calls back
 * onAgree or onDecline. onAgree starts the service, wires the buttons, creates the view model and
 * loads the games. It also registers a content observer, so later table changes reload the list
 * through uiHandler. Network changes refetch icons, and reload the banner only once the view model
 * exists.
 */
package com.xiaomi.gameboosterglobal.home

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.pm.ActivityInfo
import android.database.ContentObserver
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import com.xiaomi.gameboosterglobal.R
import com.xiaomi.gameboosterglobal.base.AppActivity
import com.xiaomi.gameboosterglobal.bean.BannerCardBean
import com.xiaomi.gameboosterglobal.common.app.GameApp
import com.xiaomi.gameboosterglobal.common.app.RemoteConfigManager
import com.xiaomi.gameboosterglobal.common.net.NetObserver
import com.xiaomi.gameboosterglobal.common.storage.prefs.AppPrefs
import com.xiaomi.gameboosterglobal.common.storage.prefs.CommonPrefs
import com.xiaomi.gameboosterglobal.home.control.PrivacyHelper
import com.xiaomi.gameboosterglobal.home.model.BoostedGamesViewModel
import com.xiaomi.gameboosterglobal.service.GameBoosterService
import com.xiaomi.gameboosterglobal.setting.ui.SettingActivity
import com.xiaomi.gameboosterglobal.statistics.events.GameListEvents
import com.xiaomi.gameboosterglobal.statistics.events.MainEvents
import com.xiaomi.gameboosterglobal.util.DisplayUtils
import com.xiaomi.gameboosterglobal.util.GameLog
import com.xiaomi.gameboosterglobal.util.SystemUiUtils
import com.xiaomi.gameboosterglobal.util.ViewUtils
import kotlinx.android.synthetic.main.gbg_activity_home.*

open class HomeActivity : AppActivity(), PrivacyHelper.PrivacyCallback {

    // Assigned only in observeViewModel, after consent, which is why reloadViewModel checks
    // isInitialized first.
    private lateinit var viewModel: BoostedGamesViewModel

    private val appCtx by lazy { applicationContext }

    // Both display-mode icons are decoded once, on first use, and shared by updateLayout and the
    // display button's click handler.
    private val displayGridBip by lazy { ViewUtils.loadBitmapRgb565(appCtx, R.drawable.home_game_display_grid) }
    private val displayLinearBip by lazy { ViewUtils.loadBitmapRgb565(appCtx, R.drawable.home_game_display_carousel) }

    // Filled in onCreate with root and the three bar buttons so that onDestroy can pass them to
    // ViewUtils.recycleViews.
    private val viewSparseArray by lazy { SparseArray<View>() }

    private val privacyHelper by lazy { PrivacyHelper(this, this) }

    // Evaluated once on first access and then fixed for the activity's life, so a later change to
    // the mute expiry or the remote config has no effect until the activity is recreated.
    private val isBannerValid by lazy {
        isStatusBarPadding()
            && AppPrefs.isMuteBannerExpired
            && RemoteConfigManager.isHomeBottomBannerShown()
    }

    // Set to false when launched from the toolbox entrance or once the video completes, and
    // carried across recreation through the saved state.
    private var videoShouldShow = true

    // Created with a null handler, so onChange is not tied to the main thread; it only posts a
    // message, and uiHandler runs the reload on the main looper.
    private val boostedGamesObserver = object : ContentObserver(null) {
        override fun onChange(selfChange: Boolean, uri: Uri?) {
            super.onChange(selfChange, uri)
            GameLog.logDebug(TAG, "boosted games table changed")
            // Coalesce bursts of table changes into one reload
            if (!uiHandler.hasMessages(1)) {
                // Example: three changes within 600 ms leave only the first message queued, so
                // loadBoostedGames runs once, 600 ms after the first change.
                uiHandler.sendEmptyMessageDelayed(1, 600L)
            }
        }
    }
    // Only message 1 is handled. The orientation button's delayed Runnable is also posted here,
    // but it runs as the message callback and never reaches handleMessage.
    private val uiHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            if (msg?.what != 1) return
            loadBoostedGames()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.gbg_activity_home)

        root.background = BitmapDrawable(
            application.resources, ViewUtils.loadBitmap(appCtx, R.drawable.app_bg))

        settingsBtn.setImageBitmap(ViewUtils.loadBitmapRgb565(appCtx, R.drawable.gbg_bar_item_settings))
        orientationBtn.setImageBitmap(ViewUtils.loadBitmapRgb565(appCtx, R.drawable.gbg_bar_item_orientation))

        ViewUtils.putAllViews(viewSparseArray, root, settingsBtn, orientationBtn, displayBtn)

        // Only the exact value toolbox suppresses the video; any other or missing extra leaves it
        // enabled.
        intent.getStringExtra("gamebooster_entrance")?.let {
            if (it == "toolbox") {
                videoShouldShow = false
            }
        }

        // Runs before consent, so the layout and display icon are already in place while the video
        // or the privacy dialog is pending.
        updateLayout()

        // Without prior consent, setup waits for onAgree, which the privacy dialog triggers after
        // the intro video ends, or at once when there is no video.
        if (CommonPrefs.hasAgreedPrivacyAgreement()) {
            onAgree()
        } else if (!videoShouldShow) {
            checkPrivacy()
        }
    }

    override fun getExtraTopMargin() = DisplayUtils.dpToPx(appCtx, 40)

    override fun onNetChanged(action: NetObserver.NetAction) {
        GameBoosterService.fetchIconsConditionally(this)
        reloadViewModel()
    }

    override fun onResume() {
        super.onResume()
        // The video restarts on every resume until its completion clears the flag.
        if (videoShouldShow) {
            playBackgroundVideo()
        }
        MainEvents.reportMainExposure(AppPrefs.isOrientationPortrait(),
            AppPrefs.isHomeBoostedGamesInGridStyle(), GameApp.isFirstLaunch)
    }

    private fun updateLayout() {
        // The badge stays visible until the display button marks it as shown, and is hidden from
        // then on.
        displayBtnBadge.visibility = if (AppPrefs.isDisplayModeBadgeShown()) View.GONE else View.VISIBLE
        val isPortrait = requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        val isVertical = AppPrefs.isHomeBoostedGamesInGridStyle()
        // When grid style is true, the carousel icon is shown and the container gets mode 1; when
        // it is false, the grid icon is shown and the mode is 0.
        val displayBip = if (isVertical) displayLinearBip else displayGridBip
        displayBtn.setImageBitmap(displayBip)
        boostedGamesContainer.setLayoutMode(isPortrait, if (isVertical) 1 else 0)
        // Landscape stops here; portrait goes on to push the hardware info view below the status
        // bar.
        if (!isPortrait) {
            return
        }
        // Deferred to the first pre-draw; the status bar height is added to the view's current top
        // margin, not assigned.
        ViewUtils.runOnPreDrawOnce(hardwareInfoView, Runnable {
            (hardwareInfoView.layoutParams as ViewGroup.MarginLayoutParams).topMargin +=
                SystemUiUtils.getStatusBarHeight(this)
            hardwareInfoView.requestLayout()
        })
    }

    private fun playBackgroundVideo() {
        videoView.setVideoURI(Uri.parse("android.resource://$packageName/${R.raw.boost_begin}"))
        videoView.visibility = View.VISIBLE
        videoView.start()
        videoView.setOnCompletionListener {
            videoView.stopPlayback()
            // Cleared before the fade starts, so a resume during the fade does not replay the
            // video.
            videoShouldShow = false
            // darkView fades to alpha 0 over 250 ms. The video is hidden as the fade starts, and
            // the privacy check runs when it ends.
            darkView.animate()
                .alpha(0f)
                .withStartAction {
                    darkView.visibility = View.VISIBLE
                    videoView.visibility = View.GONE
                }
                .withEndAction {
                    darkView.visibility = View.GONE
                    checkPrivacy()
                }
                .setDuration(250)
                .start()
        }
    }

    // Called only from onAgree, so the bar buttons have no click handlers before consent.
    private fun bindButtons() {
        ViewUtils.setOnClickListeners({
            SettingActivity.start(this)
        }, settingsBtn)

        ViewUtils.setOnClickListeners({
            if (!AppPrefs.isDisplayModeBadgeShown()) {
                displayBtnBadge?.visibility = View.GONE
                AppPrefs.markDisplayModeBadgeShown()
            }
            // vertical holds the new grid-style value, so the stored flag, the icon swap, the
            // container mode 1 or 0 and the report all follow one value.
            val vertical = !AppPrefs.isHomeBoostedGamesInGridStyle()
            AppPrefs.setHomeBoostedGamesInGridStyle(vertical)
            ViewUtils.replaceWithAnimation(displayBtn, displayBtn, Runnable {
                displayBtn.setImageBitmap(if (vertical) displayLinearBip else displayGridBip)
            })
            boostedGamesContainer.setDisplayMode(if (vertical) 1 else 0)
            GameListEvents.reportDisplayModeSwitch(vertical)
        }, displayBtn)

        ViewUtils.setOnClickListeners({
            // Views are reset first, then the orientation flips 50 ms later. Portrait becomes
            // sensor landscape, any other requested orientation becomes portrait, and the stored
            // flag and the event record the new orientation.
            boostedGamesContainer.resetViews()
            uiHandler.postDelayed(Runnable {
                val isPortrait = requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                requestedOrientation = if (isPortrait) ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                AppPrefs.setOrientationPortrait(!isPortrait)
                GameListEvents.reportRotationSwitch(!isPortrait)
            }, 50L)
        }, orientationBtn)
    }

    private fun checkPrivacy() {
        // Rechecks the stored consent, so the dialog appears only while agreement is still
        // missing, for example after the video on a first launch.
        if (!CommonPrefs.hasAgreedPrivacyAgreement()) {
            privacyHelper.showPrivacyDialog()
        }
    }

    private fun initBoostedGames() {
        loadBoostedGames()
        GameBoosterService.trackGameCount(this)

        val uri = Uri.Builder().apply {
            scheme("content")
            authority("com.xiaomi.gameboosterglobal.provider")
            path("boostedGames")
        }.build()
        // notifyForDescendants is false, so only changes notified on this exact boostedGames URI
        // trigger the debounced reload.
        contentResolver.registerContentObserver(uri, false, boostedGamesObserver)
        reloadViewModel()
    }

    private fun reloadViewModel() {
        // Before consent there is no view model yet, and a network change has nothing to reload.
        if (isBannerValid && ::viewModel.isInitialized) {
            viewModel.loadBannerCard()
        }
    }

    private fun loadBoostedGames() {
        GameLog.logDebug(TAG, "onDataChanged")
        // The callback pushes the loaded list into the container. The forced icon fetch is issued
        // once this call returns.
        BoostedGamesViewModel.loadBoostedGames(this, appCtx) {
            boostedGamesContainer.setData(it)
        }
        GameBoosterService.fetchIconsByForce(applicationContext)
    }

    // Order matters: the view model is created before initBoostedGames, whose reloadViewModel
    // needs it in order to load the banner.
    override fun onAgree() {
        GameBoosterService.start(this)
        bindButtons()
        observeViewModel()
        initBoostedGames()
    }

    private fun observeViewModel() {
        // Scoped to this activity, so the same instance is returned after a configuration change.
        viewModel = ViewModelProviders.of(this).get(BoostedGamesViewModel::class.java)
        // Without a valid banner, bannerCard is never observed, and reloadViewModel never loads
        // it.
        if (isBannerValid) {
            viewModel.bannerCard.observe(this, Observer<BannerCardBean> { card ->
                boostedGamesContainer.setBannerCard(card)
            })
        }
    }

    override fun onDecline() {
        finish()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("video_should_show", videoShouldShow)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        (savedInstanceState?.get("video_should_show") as? Boolean)?.let {
            videoShouldShow = it
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in initBoostedGames, after which the views collected in
        // onCreate are recycled.
        contentResolver.unregisterContentObserver(boostedGamesObserver)
        ViewUtils.recycleViews(viewSparseArray)
    }

    override fun needsNetWatch() = true

    override fun shouldForceOrientation() = true

    companion object {

        private val TAG = HomeActivity::class.java.simpleName
    }
}
