/*
 * Renders one home-page banner card in one of three layouts chosen by the bean's type, each kept
 * in its own ViewStub inside the inflated card layout. The card's height is always derived from
 * its width in onMeasure. A background overlay stacked on top is resized for the horizontal list
 * layout once its children are measured. bind inflates a layout at most once per view instance,
 * and images loaded through loadImage are remembered so they can be recycled when the hosting
 * activity is destroyed or the view leaves its window. The close button on post cards removes the
 * card and records a mute date in preferences.
 */
package com.xiaomi.gameboosterglobal.common.view

import android.app.Activity
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent
import android.content.Context
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.xiaomi.gameboosterglobal.R
import com.xiaomi.gameboosterglobal.bean.BannerCardBean
import com.xiaomi.gameboosterglobal.common.storage.prefs.AppPrefs
import com.xiaomi.gameboosterglobal.common.view.bannercard.BannerCardHorizontalAdapter
import com.xiaomi.gameboosterglobal.common.view.bannercard.BannerPostAdapter
import com.xiaomi.gameboosterglobal.common.view.bannercard.BannerVerticalListAdapter
import com.xiaomi.gameboosterglobal.util.GameLog
import com.xiaomi.gameboosterglobal.util.ImageUtils
import com.xiaomi.gameboosterglobal.util.ViewUtils
import com.xiaomi.gameboosterglobal.util.getDimenPx
import com.xiaomi.gameboosterglobal.util.runOnPreDraw
import com.xiaomi.gameboosterglobal.util.setOnClickListeners
import java.util.Arrays
import kotlin.math.roundToInt

class BannerCardView @JvmOverloads constructor(context: Context,
                                               attrs: AttributeSet? = null,
                                               defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr), LifecycleObserver {

    /**
     * Holds the stub inflated by the first bind call; while it is non-null, later bind calls do
     * nothing, which also keeps each ViewStub from being inflated twice.
     */
    private var contentView: View? = null
    /**
     * Corner radius for the horizontal list's title icon, resolved on first use.
     */
    private val iconRadius by lazy {
        getDimenPx(R.dimen.home_page_banner_card_button_radius)
    }
    /**
     * Corner radius for the post card cover, resolved on first use.
     */
    private val cardRadius by lazy {
        getDimenPx(R.dimen.home_page_banner_radius)
    }

    /**
     * Holds each ImageView that went through loadImage; because it is a set, a view loaded twice
     * is recycled once.
     */
    private val imageViewSet by lazy {
        mutableSetOf<ImageView>()
    }

    private val overlayView: View
    /**
     * Only an AppCompatActivity context registers this view as a lifecycle observer, so onDestroy
     * can fire only then; a plain Activity registers nothing, and a non-Activity context just logs
     * an error.
     */
    init {
        if (context is Activity) {
            if (context is AppCompatActivity) {
                (context as AppCompatActivity).lifecycle.addObserver(this)
            }
        } else {
            GameLog.logError("BannerCardView", "used to load image, consider use an Activity context")
        }

        // The card layout is inflated directly into this FrameLayout, and the overlay is added
        // after it so it is drawn above all the inflated content.
        View.inflate(context, R.layout.home_page_banner_card_layout, this)
        overlayView = View(context).apply {
            setBackgroundResource(R.drawable.home_banner_image_shape)
        }
        addView(overlayView, LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
        ).also {
            // With MATCH_PARENT height this gravity has no visible effect, but once the horizontal
            // layout shrinks the overlay's height, it keeps the overlay centred vertically.
            it.gravity = Gravity.CENTER_VERTICAL
        })
    }

    /**
     * The parent's height spec is replaced for every standard width mode: a 1000 px width always
     * measures as exactly 564 px tall.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec,
                computeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getMode(widthMeasureSpec), 0.5641026f,
                        MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.getMode(heightMeasureSpec)))
    }

    /**
     * Builds an EXACTLY height spec of width × widthHeightRatio, rounded to the nearest pixel,
     * taking the width as the base.
     */
    private fun computeMeasureSpec(width: Int, widthMeasureMode: Int, widthHeightRatio: Float,
                                   height: Int, heightMeasureMode: Int): Int {
        var resultSize = height
        var resultMode = MeasureSpec.EXACTLY
        when (widthMeasureMode) {
            MeasureSpec.AT_MOST, MeasureSpec.UNSPECIFIED, MeasureSpec.EXACTLY -> { // 以宽为基准
                resultSize = (width * widthHeightRatio).roundToInt()
            }
            else -> resultMode = heightMeasureMode
        }

        return MeasureSpec.makeMeasureSpec(resultSize, resultMode)
    }

    /**
     * Types 1 and 2 show a horizontal or vertical game list, and types 3 and 4 show a post card;
     * any other type only logs an error. Because of the contentView check, a view keeps whatever
     * the first bind produced even when it is rebound with another bean.
     */
    fun bind(bean: BannerCardBean) {
        when (bean.type) {
            1 -> {
                if (contentView == null) {
                    val viewStub = findViewById<ViewStub>(R.id.gameListHorizontal)
                    val gameListHorizontal = viewStub.inflate()
                    val title = bean.title
                    val icon = bean.icon
                    gameListHorizontal.apply {
                        loadImage(icon, findViewById(R.id.titleIcon), iconRadius)
                        findViewById<TextView>(R.id.titleOfHorizontalList).text = title
                        val gameList = bean.gameList
                        // With a null or empty list, only the icon and title are set and the
                        // overlay keeps its full height.
                        if (!gameList.isNullOrEmpty()) {
                            // 等gameListHorizontal的宽高计算出来后，计算子视图的大小
                            runOnPreDraw(gameListHorizontal, gameListHorizontal) {
                                findViewById<RecyclerView>(R.id.gameListRV).apply {
                                    layoutManager = LinearLayoutManager(gameListHorizontal.context, LinearLayoutManager.HORIZONTAL, false)
                                    // The adapter receives the container's measured width, which
                                    // is why this runs only after pre-draw; before layout the
                                    // width would still be 0.
                                    adapter = BannerCardHorizontalAdapter(gameListHorizontal.context, bean.gameList, gameListHorizontal.width)
                                    // 设置相应背景的高度
                                    runOnPreDraw(gameListHorizontal, this) {
                                        overlayView.layoutParams.apply {
                                            // Overlay height is title row + list height + two
                                            // stroke widths, e.g. 60 + 200 + 2 × 2 = 264 px; it
                                            // waits for a second pre-draw on the RecyclerView so
                                            // the list's height reflects its items.
                                            height = gameListHorizontal.findViewById<RelativeLayout>(R.id.titleContainer).height +
                                                    gameListHorizontal.findViewById<RecyclerView>(R.id.gameListRV).height + gameListHorizontal.getDimenPx(
                                                R.dimen.home_page_banner_stroke_width) * 2
                                        }.also { overlayView.requestLayout() }
                                    }
                                }
                            }
                        }
                    }
                    contentView = gameListHorizontal
                }
            }
            2 -> {
                if (contentView == null) {
                    val viewStub = findViewById<ViewStub>(R.id.gameListVertical)
                    val gameListVertical = viewStub.inflate()
                    gameListVertical.apply {
                        val gameList = bean.gameList
                        if (!gameList.isNullOrEmpty()) {
                            // 等gameListVertical的宽高计算出来后，计算子视图的大小
                            runOnPreDraw(gameListVertical, gameListVertical) {
                                findViewById<RecyclerView>(R.id.gameListRV).apply {
                                    layoutManager = LinearLayoutManager(gameListVertical.context, LinearLayoutManager.VERTICAL, false)
                                    // The vertical adapter is given the container's measured
                                    // height rather than its width.
                                    adapter = BannerVerticalListAdapter(gameListVertical.context, bean.buttonText, bean.gameList, gameListVertical.height)
                                }
                            }
                            // The rounded gray background is set only when there are games to
                            // show.
                            setBackgroundResource(R.drawable.background_with_full_radius_clear_gray_fill)
                        }
                    }
                    contentView = gameListVertical
                }
            }
            3, 4 -> {
                if (contentView == null) {
                    val viewStub = findViewById<ViewStub>(R.id.postCard)
                    val postCard = viewStub.inflate()
                    postCard.apply {
                        val coverView = findViewById<ImageView>(R.id.cover)
                        val cover = bean.cover
                        loadImage(cover, coverView, cardRadius)
                        findViewById<TextView>(R.id.title).text = bean.title
                        if (!bean.gameList.isNullOrEmpty()) {
                            findViewById<RecyclerView>(R.id.gameListRV).apply {
                                layoutManager = LinearLayoutManager(postCard.context, LinearLayoutManager.VERTICAL, false)
                                // Only the first game of the list is shown; the last argument
                                // tells the adapter whether this is a type 3 card.
                                adapter = BannerPostAdapter(postCard.context, bean.buttonText, Arrays.asList(bean.gameList[0]),
                                        postCard.findViewById<View>(R.id.root), bean.type == 3)
                            }
                        }
                        // 等封面的宽度计算出来之后，按比例设置封面的高度
                        if (bean.type != 3) {
                            // Type 4 covers get height = width × 0.39922482, truncated, so a 1000
                            // px wide cover becomes 399 px tall; type 3 covers keep their layout
                            // height.
                            runOnPreDraw(postCard, coverView) {
                                coverView.apply {
                                    layoutParams.apply {
                                        height = (coverView.width * 0.39922482f).toInt()
                                    }
                                }.requestLayout()
                            }
                        }
                        val closeView = findViewById<View>(R.id.close)
                        // Closing removes this whole card from its parent and stores the mute date
                        // through AppPrefs.
                        setOnClickListeners({
                            ViewUtils.removeFromParent(this@BannerCardView.parent as ViewGroup, this@BannerCardView)
                            AppPrefs.updateMuteBannerDate()
                        }, closeView)
                    }
                    contentView = postCard
                }
            }
            else -> GameLog.logError("BannerCardView", "invalid argument")
        }
    }

    /**
     * Loads the image with the app icon placeholder and the given corner radius, and records the
     * view so onDestroy or onDetachedFromWindow can recycle it.
     */
    private fun loadImage(url: String, view: ImageView, radius: Int) {
        ImageUtils.loadImage(context, url, view, R.drawable.gbg_app_icon_placeholder, radius)
        imageViewSet.add(view)
    }

    /**
     * Runs only when the constructor registered this view with an AppCompatActivity lifecycle.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        ViewUtils.recycleImageViews(imageViewSet)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Recycling also happens here, so the images are released when the card is closed or
        // removed long before the activity ends.
        ViewUtils.recycleImageViews(imageViewSet)
        // A closed card is done with, so the activity's lifecycle no longer holds it.
        (context as? AppCompatActivity)?.lifecycle?.removeObserver(this)
    }
}
