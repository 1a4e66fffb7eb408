/*
 * Shows the user's boosted games as a carousel (displayMode 0), as a paged grid (displayMode 1),
 * or as an empty-state layout when there are none. setLayoutMode should come before the first
 * setData, because each picker reads isPortrait and displayMode once, when it is first built.
 * setData stores the list in pendingData, animates to the matching layout, then builds that picker
 * if needed and refills its backing list with an extra entry. selectedPackage tracks the centered
 * carousel item, is saved through SavedState, and lets a reload scroll back to the same game. In
 * portrait, the selected-item background scales up while dragging and on center clicks.
 */
package com.xiaomi.gameboosterglobal.home.view

import android.app.Activity
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.os.Parcel
import android.os.Parcelable
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.util.SparseArray
import android.view.AbsSavedState
import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.gbg.widget.gridpager.GridPagerHelper
import com.gbg.widget.gridpager.GridPagerUtils
import com.gbg.widget.gridpager.transform.GridDataTransform
import com.xiaomi.gameboosterglobal.R
import com.xiaomi.gameboosterglobal.bean.BannerCardBean
import com.xiaomi.gameboosterglobal.common.app.GameApp
import com.xiaomi.gameboosterglobal.common.storage.prefs.BoosterPrefs
import com.xiaomi.gameboosterglobal.common.storage.room.BoostedGame
import com.xiaomi.gameboosterglobal.common.view.CarouselScrollListener
import com.xiaomi.gameboosterglobal.common.view.CarouselViewLayoutManager
import com.xiaomi.gameboosterglobal.common.view.carousel.CarouselLayoutManager
import com.xiaomi.gameboosterglobal.common.view.carousel.CenterItemClickHelper
import com.xiaomi.gameboosterglobal.common.view.carousel.ItemTransformation
import com.xiaomi.gameboosterglobal.gamesmanage.ui.GamesManageActivity
import com.xiaomi.gameboosterglobal.home.model.GridGameItem
import com.xiaomi.gameboosterglobal.statistics.events.GameListEvents
import com.xiaomi.gameboosterglobal.util.AppUtils
import com.xiaomi.gameboosterglobal.util.DisplayUtils
import com.xiaomi.gameboosterglobal.util.GameLog
import com.xiaomi.gameboosterglobal.util.ViewUtils
import kotlinx.android.synthetic.main.gbg_boosted_games_container.view.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.abs
import kotlin.math.pow

class BoostedGamesContainer @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    companion object {
        private val TAG = BoostedGamesContainer::class.java.simpleName
    }

    /**
     * The drawable fields are lazy and first read in setData, so a drawable only one orientation
     * uses (selectedBgBip in portrait, playBip in landscape) is never loaded in the other.
     */
    private val selectedBgBip: BitmapDrawable by lazy {
        ViewUtils.loadDrawableRgb565(context, R.drawable.gbg_boosted_list_selected_bg)
    }
    private val homePickerDecorBip: BitmapDrawable by lazy {
        ViewUtils.loadDrawableRgb565(context, R.drawable.home_picker_decorator)
    }
    private val playBip: BitmapDrawable by lazy {
        ViewUtils.loadDrawableRgb565(context, R.drawable.home_play_btn_part_center_land)
    }

    /**
     * Collects the decoration views in init so onDetachedFromWindow can hand them all to
     * ViewUtils.recycleViews in one call.
     */
    private val viewSparseArray by lazy {
        SparseArray<View>()
    }

    /**
     * The context is cast to Activity on first read, so building this view with a non-Activity
     * context throws ClassCastException once the grid picker or banner margin code needs the
     * screen size.
     */
    private val realScreenWidth: Int by lazy {
        DisplayUtils.getRealScreenWidth(context as Activity)
    }
    private val realScreenHeight: Int by lazy {
        DisplayUtils.getRealScreenHeight(context as Activity)
    }

    // 0 shows the carousel list, 1 shows the grid list
    private var displayMode = 0
    /**
     * Set only through setLayoutMode; onMeasure, both picker initializers and the click helper all
     * branch on it.
     */
    private var isPortrait = true
    // each picker is set up only once
    private var gridInitialized = false
    /**
     * Because of these guards, a later setLayoutMode with a new orientation does not resize or
     * rebuild an already initialized picker.
     */
    private var carouselInitialized = false
    /**
     * True from a center click until its shrink finishes; GameScrollListener checks it so
     * scroll-state changes do not start competing scale animations on selectedBg.
     */
    private var selectionAnimating = false
    /**
     * The pending delayed shrink for the latest center click; each new click cancels it and starts
     * a fresh one.
     */
    private var selectionJob: Job? = null
    /**
     * The running animators are kept so a new enlarge or shrink can cancel the previous one of the
     * same kind; each clears itself in its end action.
     */
    private var enlargeAnimator: ViewPropertyAnimator? = null
    private var shrinkAnimator: ViewPropertyAnimator? = null
    /**
     * Last non-null banner; animateBannerMargin does nothing while this is null.
     */
    private var bannerBean: BannerCardBean? = null
    /**
     * The last list given to setData, replayed by setDisplayMode when the mode changes.
     */
    private var pendingData: List<BoostedGame> = emptyList()

    /**
     * Backing list of the carousel adapter; once filled, its last entry is the synthetic add-game
     * item, which several methods detect as index games.size - 1.
     */
    private val games = ArrayList<BoostedGame>()
    /**
     * Backing list of the grid adapter, already laid out page by page and padded with placeholder
     * items.
     */
    private val gridGames = ArrayList<GridGameItem>()
    // grid picker arguments
    private var gridSpan = 5
    /**
     * Defaults only; initGridPicker overwrites both before setData uses them for the page
     * transform.
     */
    private var gridColumns = 4
    /**
     * Assigned only in initCarousel; onPlayBtnClick, updateCurrentGame and scrollToCurrentGame
     * read it, so they must not run before the carousel is built.
     */
    private lateinit var carouselLayoutManager: CarouselLayoutManager
    /**
     * "" means nothing chosen yet, "add" means the add-game entry, anything else is a game package
     * name.
     */
    private var selectedPackage = ""

    /**
     * Inflates the layout, starts with every section hidden, and makes the empty-state layout open
     * Games Manage when tapped.
     */
    init {
        View.inflate(context, R.layout.gbg_boosted_games_container, this)
        hideEmptyViews()
        ViewUtils.setOnClickListeners({
            // open the Games Manage screen
            GamesManageActivity.start(context)
        }, noGameLayout)

        // These views are registered here only so they can be recycled together on detach.
        ViewUtils.putViews(viewSparseArray,
                selectedBg, bottomDecorStart, bottomDecorEnd, homePickerDecorTopStart,
                homePickerDecorTopEnd, homePickerDecorBottomStart, homePickerDecorBottomEnd, play)
    }

    /**
     * Only stores the values; nothing is re-laid out, so this must be called before the pickers
     * are first initialized by setData.
     */
    fun setLayoutMode(isPortrait: Boolean, displayMode: Int) {
        this.isPortrait = isPortrait
        this.displayMode = displayMode
    }

    /**
     * In landscape the given height spec is ignored and replaced by an exact height of screen
     * height minus the action bar, for example 1080 - 150 = 930 px.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (!isPortrait) {
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                    DisplayUtils.getScreenHeight(context) - getDimenPixelSize(R.dimen.gbg_action_bar_height),
                    MeasureSpec.EXACTLY))
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    /**
     * Also hides the banner card; setData and setBannerCard later bring sections back with
     * animations.
     */
    private fun hideEmptyViews() {
        noGameLayout?.visibility = View.GONE
        gameListLayout?.visibility = View.GONE
        gridGameListLayout?.visibility = View.GONE
        card?.visibility = View.GONE
    }

    /**
     * Scales the selected background up to 112% over 300 ms; an earlier enlarge still running is
     * cancelled first.
     */
    private fun enlargeSelectedBg() {
        enlargeAnimator?.cancel()
        enlargeAnimator = selectedBg?.animate()?.scaleY(1.12f)?.scaleX(1.12f)?.setDuration(300)?.setInterpolator(AccelerateDecelerateInterpolator())?.withEndAction {
            enlargeAnimator = null
        }
    }

    /**
     * Returns the background to 100% over 300 ms and runs the optional runnable when the animation
     * ends.
     */
    private fun shrinkSelectedBg(runnable: Runnable? = null) {
        shrinkAnimator?.cancel()
        shrinkAnimator = selectedBg?.animate()?.scaleY(1f)?.scaleX(1f)?.setDuration(300)?.setInterpolator(AccelerateDecelerateInterpolator())?.withEndAction {
            runnable?.run()
            shrinkAnimator = null
        }
    }

    /**
     * Enlarges right away, waits 300 ms on GameApp's background dispatcher, then switches to the
     * main thread to shrink, so the background grows and settles back in about 600 ms;
     * selectionAnimating stays true until the shrink ends.
     */
    private fun startSideItemSelectecAniamtion() {
        selectionAnimating = true
        enlargeSelectedBg()
        selectionJob?.cancel()
        selectionJob = CoroutineScope(GameApp.multiThreadDispatcherLazy).launch {
            delay(300)
            launch(Dispatchers.Main) {
                shrinkSelectedBg(Runnable {
                    selectionAnimating = false
                    selectionJob = null
                })
            }
        }
    }

    /**
     * A null bean is ignored, so a banner already shown stays in place.
     */
    fun setBannerCard(bean: BannerCardBean?) {
        GameLog.logInfo(TAG, "bean::" + bean)
        if (bean != null) {
            bannerBean = bean
            bindBannerCard(bean)
        }
    }

    /**
     * Fades the card in over 500 ms and only then moves the play button, so the margin math sees
     * the card already laid out.
     */
    private fun bindBannerCard(bean: BannerCardBean?) {
        if (bean == null) {
            return
        }
        card?.let {
            ViewUtils.showWithAnimation(it, endAction = Runnable { this.animateBannerMargin() }, duration = 500)
            it.bind(bean)
        }
    }

    /**
     * The target margin is a fraction of the room left under bottomDecorStart after the banner.
     * Example: screen 1080x2340, decor bottom at 1500, margin 40 gives (2340 - 1500) - (1080 - 80)
     * * 0.5641026 - 80 ≈ 195.9, so the top margin animates to 68 px.
     */
    private fun animateBannerMargin() {
        bottomDecorStart?.let { decor ->
            if (bannerBean == null) {
                return
            }
            // getLocationOnScreen fills x and y in absolute screen pixels; index 1 is the top
            // edge.
            val pos = intArrayOf(0, 0)
            decor.getLocationOnScreen(pos)
            val bottom = pos[1] + decor.height
            val margin = getDimenPixelSize(R.dimen.home_page_banner_card_margin)
            // space left below the decoration once the banner card is shown
            val topMarginMax = (realScreenHeight - bottom) - (realScreenWidth - 2 * margin) * 0.5641026f - 2 * margin
            GameLog.logInfo(TAG, "margin:::$topMarginMax, top:$bottom,")
            val shrinkMargin = ValueAnimator.ofInt(getDimenPixelSize(R.dimen.home_page_play_button_top_margin),
                    (topMarginMax * 0.35f).toInt())
            shrinkMargin.interpolator = DecelerateInterpolator()
            // Every frame writes the new top margin into the play button's params and requests
            // layout so the change is drawn.
            shrinkMargin.addUpdateListener { valueAnimator ->
                val topMargin = valueAnimator.animatedValue as Int
                (play.layoutParams as ViewGroup.MarginLayoutParams).topMargin = topMargin
                play.requestLayout()
            }
            shrinkMargin.duration = 250
            shrinkMargin.start()
        }
    }

    /**
     * Defers animateBannerMargin through ViewUtils.runOnPreDrawOnce so the decor's screen position
     * is read after it is laid out; without a banner the call returns at once.
     */
    private fun animateBottomDecor() {
        bottomDecorStart?.let {
            ViewUtils.runOnPreDrawOnce(it, Runnable { animateBannerMargin() })
        }
    }

    /**
     * Example in portrait with a 1080 px wide screen: imgSize = 529, the selected background is
     * 661 px square, and the picker's top margin is 66 px plus the selected-background margin
     * dimen.
     */
    private fun initCarousel() {
        if (carouselInitialized) {
            return
        }
        carouselInitialized = true
        // The stored preference is used only when no saved instance state has already set
        // selectedPackage.
        if (selectedPackage == "") {
            selectedPackage = BoosterPrefs.lastSelectedGame
        }
        // size and place the carousel picker by the layout mode
        val params = picker.layoutParams as RelativeLayout.LayoutParams
        val imgSize : Int
        if (isPortrait) {
            imgSize = (DisplayUtils.getScreenWidth(context) * 0.49f).toInt()
        } else {
            imgSize = (DisplayUtils.getScreenHeight(context) * 0.478f).toInt()
        }
        params.height = imgSize + getDimenPixelSize(R.dimen.home_picker_carousel_padding_bottom)
        if (isPortrait) {
            val selectBgLayoutParams = selectedBg?.layoutParams as? RelativeLayout.LayoutParams
            params.topMargin = (imgSize * 0.25f / 2 +
                    getDimenPixelSize(R.dimen.game_picker_selected_bg_margin_top)).toInt()
            val width = (imgSize * 1.25f).toInt()
            selectBgLayoutParams?.width = width
            selectBgLayoutParams?.height = width
            selectedBg?.requestLayout()
        } else {
            params.topMargin = (DisplayUtils.getScreenHeight(context) * 0.054f).toInt()
        }
        picker.requestLayout()
        carouselLayoutManager = if (isPortrait) {
            // use the portrait layout manager
            getPortraitLayoutManager()
        } else {
            // use the landscape layout manager
            getLandscapeLayoutManager()
        }
        picker.setHasFixedSize(true)
        picker.addOnScrollListener(CarouselScrollListener())
        // The drag-driven scaling of selectedBg is added only in portrait, the only mode where
        // that background image is assigned.
        if (isPortrait) {
            picker.addOnScrollListener(GameScrollListener())
        }
        picker.layoutManager = carouselLayoutManager
        val adapter = BoostedGamesAdapter(context, isPortrait, games, imgSize)
        picker.adapter = adapter
        // handle the clicks on the carousel items
        CenterClickHelper(object : CenterItemClickHelper.OnCenterItemClickListener{
            override fun onCenterItemClick(recyclerView: RecyclerView, carouselLayoutManager: CarouselLayoutManager,
                                           v: View) {
                val position = recyclerView.getChildLayoutPosition(v)
                if (position == adapter.data.size - 1) {
                    GameListEvents.reportGameClickIcon("add", position)
                    openGamesManage()
                } else if (position == carouselLayoutManager.currentPosition) {
                    val gameInfo = games.getOrNull(position)
                    gameInfo?.let {
                        // report the icon click event
                        GameListEvents.reportGameClickIcon(it.name ?: "", position)
                        // launch the selected game
                        playGame(gameInfo.pkg)
                    }
                }
            }
        }, picker, carouselLayoutManager)

        // Each time a new item settles in the center, the name, play label and selectedPackage
        // follow it.
        carouselLayoutManager.setOnCenterChangedListener {
            updateCurrentGame(true)
        }
        // The play button and, when the layout has it, the wider touch area share one handler.
        ViewUtils.setOnClickListeners(this::onPlayBtnClick, play)
        playTouchArea?.let {
            ViewUtils.setOnClickListeners(this::onPlayBtnClick, it)
        }
    }

    /**
     * Uses the centered position rather than selectedPackage; -1 means nothing is centered yet and
     * is ignored.
     */
    private fun onPlayBtnClick(view: View) {
        val position = carouselLayoutManager.currentPosition
        if (position < 0 ) {
            return
        }
        if (position == games.size - 1) {
            GameListEvents.reportGameClickStart("add", position)
            GamesManageActivity.start(context)
        } else {
            // An index outside games is logged instead of crashing.
            try {
                val game = games[position]
                AppUtils.openApp(context, game.pkg)
                GameListEvents.reportGameClickStart(game.name ?: "", position)
            } catch (t: Exception) {
                GameLog.logErrorWithThrowable(TAG,"out of bound!", t)
            }

        }
    }

    /**
     * With updateSelectedPkg false the remembered package is left alone, so when
     * scrollToCurrentGame fell back to position 0 for a package not in the list, that package is
     * still remembered for later reloads.
     */
    private fun updateCurrentGame(updateSelectedPkg: Boolean) {
        val selected = carouselLayoutManager.currentPosition
        if (selected == -1) {
            return
        }
        try {
            val boostedGame = games[selected]
            name.text = boostedGame.name
            newAddIcon.visibility = if (boostedGame.isNewAdded) View.VISIBLE else View.GONE
            // The add-game entry shows no name and the play button reads as add game.
            if (selected == games.size - 1) {
                name.text = ""
                // the last position is the add game, so behave as adding game
                play.text = context.getString(R.string.gbg_add_game)
                if (updateSelectedPkg) {
                    selectedPackage = "add"
                }
            } else {
                play.text = context.getString(R.string.gbg_play)
                if (updateSelectedPkg) {
                    selectedPackage = boostedGame.pkg
                }
            }
        } catch (t: Exception) {
            GameLog.logErrorWithThrowable(TAG, "set current game name out of bounds", t)
        }
    }

    /**
     * Example in portrait with 200 px items, 20 px spacing and 4 rows: the picker height is 4 *
     * 200 + 3 * 20 = 860 px.
     */
    private fun initGridPicker() {
        if (gridInitialized) {
            return
        }
        gridInitialized = true
        val itemDecorRadius = getDimenPixelSize(R.dimen.home_grid_boosted_game_item_v_spacing)
        val gridHeight = getDimenPixelSize(R.dimen.home_grid_boosted_game_item_height)
        gridSpan = computeGridSpan(context, isPortrait)
        gridColumns = pageColumnsFor(isPortrait)
        val gridIconSize: Int
        // set grid picker size and padding
        if (isPortrait) {
            // get the height of the grid list recyclerview
            val listHeight = gridHeight * gridSpan + itemDecorRadius * (gridSpan - 1)
            gridPicker.layoutParams.height = listHeight
            // get the horizontal padding of the picker view
            val hrtPadding = computeGridPadding(realScreenWidth, gridColumns)
            gridPicker.setPaddingRelative(hrtPadding, gridPicker.paddingTop, hrtPadding,
                    gridPicker.paddingBottom)
            gridPicker.requestLayout()
            // get the size of the grid item
            gridIconSize = (realScreenWidth - hrtPadding * 2) / gridColumns
        } else {
            val pickerHeight = computeGridPickerHeight()
            gridPicker.layoutParams.height = pickerHeight
            val marginHrt = getDimenPixelSize(R.dimen
                    .home_grid_boosted_game_picker_margin_horizontal)
            // get the size of the grid item
            gridIconSize = (realScreenWidth - marginHrt * 2) / gridColumns
        }
        gridPicker.setHasFixedSize(true)
        // A horizontal GridLayoutManager with gridSpan rows, plus GridPagerHelper given the same
        // rows and columns that setData passes to GridDataTransform; all three must agree or items
        // land on the wrong pages.
        gridPicker.layoutManager = GridLayoutManager(context, gridSpan, RecyclerView.HORIZONTAL, false)
        val itemDecoration = GridPagerHelper()
        itemDecoration.setRow(gridSpan).setColumn(gridColumns)
        itemDecoration.attachToRecyclerView(gridPicker)
        val adapter = GridBoostedGamesAdapter(context, gridGames, gridIconSize)
        // Positions outside the data are dropped; itemType 0 launches the game, 1 opens Games
        // Manage, and any other type, such as a placeholder, does nothing.
        adapter.setOnItemClickListener { adp: BaseQuickAdapter<Any?, BaseViewHolder?>, v: View?, position: Int ->
            if (position < 0 || position > adp.data.size - 1) {
                return@setOnItemClickListener
            }
            val data = adp.data[position]
            if (data is GridGameItem) {
                when (data.itemType) {
                    // a game item
                    0 -> {
                        data.gameInfo?.let {
                            GameListEvents.reportGameClickIcon(it.name ?: "", position)
                            // record the package name
                            selectedPackage = it.pkg
                            // launch the game
                            playGame(it.pkg)
                        }
                    }
                    // the add game item
                    1 -> {
                        GameListEvents.reportGameClickIcon("add", position)
                        openGamesManage()
                    }
                    else -> {
                    }
                }
            }
        }
        gridPicker.adapter = adapter
        // The indicator follows gridPicker scrolling and uses the column count for each page.
        gridIndicator?.setRecyclerView(gridPicker)
        gridIndicator?.setPageColumn(gridColumns)
    }

    /**
     * Side items shrink in step with their offset: value 0 keeps full size, value ±1 gives 1 -
     * 0.21 ≈ 0.79. The left shift spreads them outward, minus half the width lost to scaling,
     * toward the side given by the sign.
     */
    private fun getPortraitLayoutManager(): CarouselViewLayoutManager {
        val manager = CarouselViewLayoutManager()
        manager.setItemTransformer(object : CarouselLayoutManager.ItemTransformer {
            override fun transform(child: View, value: Float, orientation: Int): ItemTransformation {
                val scale = 1.0f - abs(value) * 0.20999998f

                val left: Float = (Math.round((manager.viewportWidth - child.measuredWidth) / 2 * value)
                        + (manager.viewportWidth * 0.14f * value - child.measuredWidth * (1 - scale) / 2 * Math.signum(value)))
                return ItemTransformation(scale, scale, left, 0F)
            }
        })
        manager.orientation = 1
        return manager
    }

    /**
     * indicator = x² / (x² + (1 - x)²) rises smoothly from 0 at the center to 1 at offset 1.
     * Example x = 0.25: indicator 0.1, scale 0.975, mask alpha 0.03, selected cover alpha 0.9.
     */
    private fun getLandscapeLayoutManager(): CarouselViewLayoutManager {
        val manager = CarouselViewLayoutManager()
        manager.setItemTransformer(object : CarouselLayoutManager.ItemTransformer {
            override fun transform(child: View, value: Float, orientation: Int): ItemTransformation {
                val basicSize = 0.75f
                val addedWeSize = 0.25f
                val absX = abs(value)
                val indicator = absX.toDouble().pow(2.0) / (absX.toDouble().pow(2.0) + (1 - absX.toDouble()).pow(2.0))
                val scale = (1 - indicator) * addedWeSize + basicSize
                val left = Math.signum(value) * (child.measuredWidth * absX) -
                        Math.round((manager.viewportWidth - child.measuredWidth) / 2 * value)
                // Cover and mask fade in as an item moves away from the center while the selected
                // cover fades out.
                child.findViewById<View>(R.id.coverView)?.alpha = indicator.toFloat()
                child.findViewById<View>(R.id.maskView)?.alpha = (0.3 * indicator).toFloat()
                child.findViewById<View>(R.id.selectedCoverView)?.alpha = 1 - indicator.toFloat()
                return ItemTransformation(scale.toFloat(), scale.toFloat(), left, 0F)
            }
        })
        manager.orientation = 1
        return manager
    }

    /**
     * Null and empty lists both show the empty layout, replacing whichever list is visible.
     * Otherwise the list for the current mode is shown and its picker filled once the switch
     * finishes; modes other than 0 and 1 change nothing.
     */
    fun setData(data: List<BoostedGame>?) {
        pendingData = data ?: emptyList()
        if (data.isNullOrEmpty()) {
            when {
                ViewUtils.isVisible(gameListLayout) -> {
                    ViewUtils.replaceWithAnimation(gameListLayout, noGameLayout)
                }
                ViewUtils.isVisible(gridGameListLayout) -> {
                    ViewUtils.replaceWithAnimation(gridGameListLayout, noGameLayout)
                }
                else -> {
                    ViewUtils.showWithAnimation(noGameLayout)
                }
            }
        } else {
            when (displayMode) {
                0 -> {
                    // carousel mode
                    switchViewsThen(noGameLayout, gridGameListLayout, gameListLayout, Runnable {
                        initCarousel()
                        // initialize the background images by layout mode
                        if (isPortrait) {
                            selectedBg?.background = selectedBgBip
                            bottomDecorStart?.background = homePickerDecorBip
                            bottomDecorEnd?.background = homePickerDecorBip
                            animateBottomDecor()
                        } else {
                            homePickerDecorTopStart?.background = homePickerDecorBip
                            homePickerDecorTopEnd?.background = homePickerDecorBip
                            homePickerDecorBottomStart?.background = homePickerDecorBip
                            homePickerDecorBottomEnd?.background = homePickerDecorBip
                            play?.background = playBip
                        }
                        picker?.adapter?.notifyDataSetChanged()
                        games.clear()
                        games.addAll(data)
                        // add an 'Add Game' item in the last of the carousel list
                        games.add(BoostedGame("addGame",
                                name = context.getString(R.string.gbg_add_game)))
                        // notify the data changed
                        (picker?.adapter as? BoostedGamesAdapter)?.let {
                            it.notifyDataSetChanged()
                            scrollToCurrentGame()
                        }
                    })

                }
                1 -> {
                    // grid mode
                    switchViewsThen(noGameLayout, gameListLayout, gridGameListLayout, Runnable {
                        initGridPicker()
                        // prepare the data
                        val tempGridGames = ArrayList<GridGameItem>()
                        val contentAll = data.map {
                            GridGameItem(it)
                        }
                        tempGridGames.addAll(contentAll)
                        tempGridGames.add(0, GridGameItem())
                        val list = GridPagerUtils.transform(GridDataTransform<GridGameItem>(
                                gridSpan, gridColumns
                        ), tempGridGames)
                        // fill the empty slots of the pages with placeholder items
                        val contents = list.map { it ?: GridGameItem(isEmpty = true) }
                        gridGames.clear()
                        gridGames.addAll(contents)
                        (gridPicker?.adapter as? GridBoostedGamesAdapter)?.notifyDataSetChanged()
                        // refresh the indicator view
                        gridIndicator?.refresh()
                    })
                }
                else -> { }
            }
        }
    }

    /**
     * If the target is already visible the runnable runs at once; otherwise the animation starts
     * from viewFrom1 if visible, else from viewFrom2, and the runnable is passed to
     * ViewUtils.replaceWithAnimation.
     */
    private fun switchViewsThen(viewFrom1: View, viewFrom2: View, viewTo: View, runnable: Runnable) {
        if(ViewUtils.isVisible(viewTo)) {
            runnable.run()
        } else {
            val viewFrom = if(ViewUtils.isVisible(viewFrom1)) viewFrom1 else viewFrom2
            ViewUtils.replaceWithAnimation(viewFrom, viewTo,  runnable)
        }
    }

    /**
     * Maps selectedPackage to an index, for example [a, b, add] with "b" gives 1; unknown packages
     * fall back to 0.
     */
    private fun scrollToCurrentGame() {
        // find the adapter position of the current selected item
        val position = when (selectedPackage) {
            "add" -> {
                // "add" maps to the add entry, the last item at games.size - 1.
                games.size - 1
            }
            "" -> 0
            else -> {
                val index = games.indexOfFirst { it.pkg == selectedPackage }
                if (index == -1) 0 else index
            }
        }
        // in case the position is changed.
        if(position == carouselLayoutManager.currentPosition) {
            updateCurrentGame(false)
        } else {
            picker?.layoutManager?.scrollToPosition(position)
        }
    }

    /**
     * Hides every section, including the banner card.
     */
    fun resetViews() {
        hideEmptyViews()
    }

    /**
     * Replays the last data so the new mode's layout and picker appear right away.
     */
    fun setDisplayMode(displayMode: Int) {
        this.displayMode = displayMode
        setData(pendingData)
    }

    private fun openGamesManage() {
        GamesManageActivity.start(context)
    }

    private fun playGame(pkg: String) {
        // go to the actual game
        AppUtils.openApp(context, pkg)
    }

    /**
     * 5 rows is the fallback when there is no context or when the space fits no row.
     */
    private fun computeGridSpan(context: Context?, isPortrait: Boolean): Int {
        if (context == null) {
            return 5
        }
        val span = if (isPortrait) {
            computePortraitGridSpan()
        } else {
            computeLandscapeGridSpan()
        }
        return if (span <= 0) 5 else span
    }

    // compute the row span of the portrait grid picker
    private fun computePortraitGridSpan(): Int {
        // get the available screen height of the grid picker could be shown
        val availableSpace = (DisplayUtils.getScreenHeight(context) -
                getDimenPixelSize(R.dimen.gbg_action_bar_height) -
                getDimenPixelSize(R.dimen.gbg_px_1) -
                getDimenPixelSize(R.dimen.home_grid_boosted_game_picker_padding_top) -
                getDimenPixelSize(R.dimen.home_grid_indicator_height) -
                getDimenPixelSize(R.dimen.home_grid_indicator_margin_top) -
                getDimenPixelSize(R.dimen.home_page_banner_card_height) -
                getDimenPixelSize(R.dimen.home_page_banner_card_margin))
        val itemDecorRadius = getDimenPixelSize(R.dimen.home_grid_boosted_game_item_v_spacing)
        val itemHeight = getDimenPixelSize(R.dimen.home_grid_boosted_game_item_height)
        // compute the available row span
        return (availableSpace + itemDecorRadius) / (itemHeight + itemDecorRadius)
    }

    // compute the row span of the landscape grid picker
    private fun computeLandscapeGridSpan(): Int {
        // get the available screen height of the grid picker could be shown
        val availableSpace = (DisplayUtils.getScreenHeight(context) -
                getDimenPixelSize(R.dimen.gbg_action_bar_height) -
                getDimenPixelSize(R.dimen.home_grid_boosted_game_picker_padding_top) -
                getDimenPixelSize(R.dimen.home_grid_indicator_height) -
                getDimenPixelSize(R.dimen.home_grid_indicator_margin_top))
        val itemDecorRadius = getDimenPixelSize(R.dimen.home_grid_boosted_game_item_v_spacing)
        val itemHeight = getDimenPixelSize(R.dimen.home_grid_boosted_game_item_height)
        // compute the available row span
        return (availableSpace + itemDecorRadius) / (itemHeight + itemDecorRadius)
    }

    // compute the desired height of grid picker
    private fun computeGridPickerHeight(): Int {
        // get the available screen height of the grid picker could be shown
        return (DisplayUtils.getScreenHeight(context) -
                getDimenPixelSize(R.dimen.gbg_action_bar_height) -
                getDimenPixelSize(R.dimen.home_grid_boosted_game_picker_padding_top) -
                getDimenPixelSize(R.dimen.home_grid_indicator_height) -
                getDimenPixelSize(R.dimen.home_grid_indicator_margin_top))
    }

    /**
     * Get the horizontal padding of the grid picker, according to the column span.
     *
     * @param availableWidth The available width to get the horizontal padding
     */
    private fun computeGridPadding(availableWidth: Int, columnSpan: Int): Int {
        val innerPaddingP2 = getDimenPixelSize(R.dimen.gbg_normal_padding) * 2 * columnSpan.toFloat()
        val iconSize = getDimenPixelSize(R.dimen.home_grid_boosted_game_img_size)
        return ((availableWidth - innerPaddingP2 - iconSize * columnSpan) / (2 - 2 * columnSpan)).toInt()
    }

    /**
     * @return  the pixel size of dimen resource.
     */
    private fun getDimenPixelSize(id: Int): Int {
        return resources.getDimensionPixelSize(id)
    }

    /**
     * The decoration views collected in init are passed to ViewUtils.recycleViews once the view
     * leaves the window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        ViewUtils.recycleViews(viewSparseArray)
    }

    /**
     * Only selectedPackage is added; if the superclass saves nothing, nothing is saved at all.
     */
    override fun onSaveInstanceState(): Parcelable? {
        val state = super.onSaveInstanceState()
        return if(state != null) SavedState(state, selectedPackage) else null
    }

    /**
     * Foreign state types are passed through unchanged so the superclass still restores its own
     * part.
     */
    override fun onRestoreInstanceState(state: Parcelable?) {
        if(state is SavedState) {
            super.onRestoreInstanceState(state.superState)
            selectedPackage = state.selectedPackage
        } else {
            super.onRestoreInstanceState(state)
        }
    }

    /**
     * Return how many columns to display in grid picker with a specific orientation.
     */
    private fun pageColumnsFor(portrait: Boolean): Int = if (portrait) 4 else 3

    /**
     * The parcel holds the base state first and the package string after it; the private
     * constructor must read them in that order.
     */
    class SavedState(superState: Parcelable, selectedPkg: String) : View.BaseSavedState(superState) {

        val selectedPackage: String = selectedPkg

        // Reads what writeToParcel wrote: the base state, whose super state is null for an empty
        // one, then the package.
        private constructor(source: Parcel) : this(
                View.BaseSavedState.CREATOR.createFromParcel(source).superState ?: AbsSavedState.EMPTY_STATE,
                source.readString() ?: "")

        /**
         * The package is written after the base fields, matching the read order of the private
         * constructor.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            out.writeString(selectedPackage)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<SavedState> {
                override fun createFromParcel(source: Parcel) = SavedState(source)
                override fun newArray(size: Int) = arrayOfNulls<SavedState>(size)
            }
        }
    }

    /**
     * In portrait, starts the selected-background pulse before the normal center-click handling
     * runs.
     */
    private inner class CenterClickHelper(onCenterItemClickListener: CenterItemClickHelper.OnCenterItemClickListener,
                                          recyclerView: RecyclerView,
                                          carouselLayoutManager: CarouselLayoutManager) :
            CenterItemClickHelper(onCenterItemClickListener, recyclerView, carouselLayoutManager) {

        override fun onCenterItemClicked(recyclerView: RecyclerView,
                                         carouselLayoutManager: CarouselLayoutManager,
                                         v: View) {
            if (isPortrait) {
                startSideItemSelectecAniamtion()
            }
            super.onCenterItemClicked(recyclerView, carouselLayoutManager, v)
        }

    }

    /**
     * Enlarges the selected background once when a drag starts and shrinks it when scrolling comes
     * to rest; the dragging flag keeps repeated drag states from restarting the enlarge.
     */
    private inner class GameScrollListener : RecyclerView.OnScrollListener() {

        private var dragging = false

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            when (newState) {
                RecyclerView.SCROLL_STATE_DRAGGING -> {
                    if (!dragging && !selectionAnimating) {
                        enlargeSelectedBg()
                    }
                    dragging = true
                }
                // The settling state is not handled, so the background stays enlarged through a
                // fling until the list is idle.
                RecyclerView.SCROLL_STATE_IDLE -> {
                    if (!selectionAnimating) {
                        shrinkSelectedBg()
                    }
                    dragging = false
                }
            }
        }
    }

}
