/*
 * Binds BoostedGame entries to carousel cards in a RecyclerView, sizing each card from itemSize:
 * square when landscape is true, otherwise 2.017 times as wide. Each bind resizes the card and its
 * two icon views, sets shared backgrounds, and loads one of three things: the add-game image, the
 * package icon into the small view, or a cover image into the large view. When the small icon
 * already holds a bitmap, the cover load gets an onReady runnable. That runnable clears the card
 * background and hides the small icon 50 ms later on a main-looper handler. Detaching from the
 * RecyclerView drops every pending hide and recycles all views registered during binding.
 */
package com.xiaomi.gameboosterglobal.home.view

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.support.v7.widget.RecyclerView
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.xiaomi.gameboosterglobal.R
import com.xiaomi.gameboosterglobal.common.glide.AppIcon
import com.xiaomi.gameboosterglobal.common.storage.room.BoostedGame
import com.xiaomi.gameboosterglobal.util.ImageUtils
import com.xiaomi.gameboosterglobal.util.ViewUtils

class BoostedGamesAdapter(
    private val context: Context,
    private val landscape: Boolean,
    games: List<BoostedGame>,
    private val itemSize: Int) : BaseQuickAdapter<BoostedGame, BaseViewHolder>(R.layout.gbg_boosted_game_item, games) {

    private val appContext: Context = context.applicationContext

    /**
     * Only used for the delayed small-icon hides. Messages are tokened by the small icon view, so
     * a single holder's pending hide can be cancelled on rebind.
     */
    private val handler by lazy {
        Handler(Looper.getMainLooper())
    }

    /**
     * Decoded once, on first bind, through ViewUtils. The same instance then backs the container
     * of every holder.
     */
    private val containerBackground: BitmapDrawable? by lazy {
        ViewUtils.loadDrawableRgb565(appContext, R.drawable.home_carousel_img_mark_land)
    }

    private val coverViewBackground: BitmapDrawable? by lazy {
        ViewUtils.loadDrawableRgb565(appContext, R.drawable.home_carousel_img_cover_land)
    }

    private val selectedCoverViewBackground: BitmapDrawable? by lazy {
        ViewUtils.loadDrawableRgb565(appContext, R.drawable.game_picker_item_selected_cover_land)
    }

    /**
     * Placeholder for the non-landscape cover load, used only while the small icon has no bitmap
     * yet.
     */
    private val landPreloadDrawable: BitmapDrawable?
            by lazy {
                ViewUtils.loadDrawableRgb565(appContext,
                        R.drawable.home_carousel_picker_item_img_placeholder_land,
                        2)
            }

    /**
     * Collects every view passed to ViewUtils.putViews during binding, so that
     * onDetachedFromRecyclerView can hand them to ViewUtils.recycleViews.
     */
    private val viewSparseArray by lazy {
        SparseArray<View>()
    }

    override fun convert(helper: BaseViewHolder, item: BoostedGame) {
        bindItem(helper, item)
    }


    protected fun bindItem(helper: BaseViewHolder, item: BoostedGame) {
        val lp = helper.itemView.layoutParams as RecyclerView.LayoutParams
        lp.height = itemSize
        if (landscape) {
            lp.width = itemSize
        } else {
            val container = helper.getView<ViewGroup>(R.id.container)
            if (container != null) {
                val marginParams = container.layoutParams as ViewGroup.MarginLayoutParams
                // For example, itemSize 300 gives 300 × 0.014999986 = 4.49…, truncated to a 4 px
                // top and bottom margin.
                val top = (itemSize * 0.014999986f).toInt()
                marginParams.setMargins(marginParams.leftMargin, top, marginParams.rightMargin, top)
            }
            lp.width = (itemSize * 2.017f).toInt()
        }
        // The layout params were changed in place, so a layout pass is requested explicitly.
        helper.itemView.requestLayout()
        val appIconView = helper.getView<ImageView>(R.id.img)
        val appIconSmallView = helper.getView<ImageView>(R.id.imgSmall)
        // A hide still pending from this holder's earlier item must not hide this item's icon.
        handler.removeCallbacksAndMessages(appIconSmallView)
        val container = helper.getView<View>(R.id.container)
        val coverView = helper.getView<View>(R.id.coverView)
        val selectedCoverView = helper.getView<View>(R.id.selectedCoverView)
        container?.background = containerBackground
        coverView?.background = coverViewBackground
        selectedCoverView?.background = selectedCoverViewBackground
        ViewUtils.putViews(viewSparseArray,
                appIconView, appIconSmallView, container, coverView, selectedCoverView)
        val appIconLp = appIconView.layoutParams
        val appIconSmallLp = appIconSmallView.layoutParams
        // A small size of 0 means the small view's layout params are left as they are.
        var appIconSize = itemSize
        var appIconHeight = itemSize
        var appIconSmallSize = 0
        // A pkg of "addGame" marks the add entry rather than a real game.
        val addGame = item.pkg == "addGame"
        appIconSmallView.visibility = if (addGame) View.GONE else View.VISIBLE
        if (addGame) {
            appIconSize = context.resources
                    .getDimensionPixelSize(R.dimen.home_carousel_add_icon_size)
            appIconHeight = appIconSize
            appIconSmallSize = 0
            if (landscape) {
                helper.itemView.setBackgroundResource(R.drawable.gbg_boosted_game_item_bg)
            }
            Glide.with(context).load(R.drawable.home_carousel_add).apply(createRequestOptions(appIconSize, appIconSize)).into(appIconView)
        } else {
            val cornerRadius = context.resources.getDimension(R.dimen.gbg_default_corner_radius).toInt()
            if (landscape) {
                // With no cover path, only the package icon shows, in the small view. The large
                // view is collapsed to width 0.
                if (item.iconPath.isEmpty()) {
                    appIconSmallSize = context.resources
                            .getDimensionPixelSize(R.dimen.gbg_app_icon_size)
                    appIconSize = 0
                    helper.itemView.setBackgroundResource(R.drawable.gbg_boosted_game_item_bg)
                    ImageUtils.loadAppIcon(context, AppIcon(item.pkg), appIconSmallView,
                            R.drawable.gbg_app_icon_placeholder, cornerRadius,
                            0, itemSize)
                } else {
                    // the small icon already shows a loaded bitmap
                    val smallIconLoaded = appIconSmallView.drawable is BitmapDrawable
                    // If the large view already shows a bitmap, the small icon is hidden. If
                    // neither view has one, the background is cleared. If only the small icon has
                    // one, the package icon is reloaded into it.
                    if (appIconView.drawable is BitmapDrawable) {
                        appIconSmallView.visibility = View.GONE
                    } else if (!smallIconLoaded) {
                        helper.itemView.background = null
                    } else {
                        ImageUtils.loadAppIcon(context, AppIcon(item.pkg), appIconSmallView,
                                R.drawable.gbg_app_icon_placeholder,
                                cornerRadius, appIconSize, appIconSize)
                    }
                    // When the small icon is already loaded, 0 is passed as the placeholder and
                    // the hide runnable as the callback. The small icon then stays visible until
                    // the cover is ready.
                    ImageUtils.loadImageWithCallbacks(context, item.iconPath, appIconView,
                            if (smallIconLoaded) 0 else R.drawable.gbg_app_icon_placeholder,
                            cornerRadius, appIconSize, appIconSize, null,
                            if (smallIconLoaded) createHideCoverRunnable(helper, appIconSmallView) else null
                    )
                }
            } else {
                if (item.lanIconPath.isEmpty()) {
                    appIconSmallSize = context.resources
                            .getDimensionPixelSize(R.dimen.gbg_app_icon_size)
                    appIconSize = 0
                    ImageUtils.loadAppIcon(context, AppIcon(item.pkg), appIconSmallView,
                            R.drawable.gbg_app_icon_placeholder, cornerRadius,
                            0, itemSize)
                } else {
                    // The cover spans the full card width at 97% of the height. For example,
                    // itemSize 300 gives 605 × 291.
                    appIconSize = lp.width
                    val appIconLandSize = (itemSize * 0.97f).toInt()
                    appIconHeight = appIconLandSize
                    // the small icon already shows a loaded bitmap
                    val smallIconLoaded = appIconSmallView.drawable is BitmapDrawable
                    if (appIconView.drawable is BitmapDrawable) {
                        appIconSmallView.visibility = View.GONE
                    } else if (smallIconLoaded) {
                        ImageUtils.loadAppIcon(context, AppIcon(item.pkg), appIconSmallView,
                                R.drawable.gbg_app_icon_placeholder,
                                cornerRadius, appIconSize, appIconLandSize)
                    }
                    ImageUtils.loadImageWithPlaceholder(context, item.lanIconPath, appIconView,
                            if (smallIconLoaded) 0 else landPreloadDrawable,
                            R.drawable.home_carousel_img_mark_land, appIconSize, appIconLandSize,
                            onFailed = null,
                            onReady = if (smallIconLoaded) createHideCoverRunnable(helper, appIconSmallView) else null
                    )
                    appIconSmallSize = 0
                }
            }
        }
        // In the icon-only branches this sets the large view to 0 wide.
        appIconLp.width = appIconSize
        appIconLp.height = appIconHeight
        // The add entry and cover branches leave the small view at whatever size it had before.
        if (appIconSmallSize != 0) {
            appIconSmallLp.width = appIconSmallSize
            appIconSmallLp.height = appIconSmallSize
        }
        appIconView.requestLayout()
    }

    /**
     * Clears the item background as soon as the image loads, then hides the small icon 50 ms later
     * on the main thread. The small icon is the token, so binding the holder again cancels it.
     */
    private fun createHideCoverRunnable(helper: BaseViewHolder, appIconSmallView: ImageView): Runnable? {
        return Runnable {
            helper.itemView.background = null
            // The delay is measured on the uptime clock that postAtTime expects. The
            // removeCallbacksAndMessages call in bindItem cancels it.
            handler.postAtTime({
                appIconSmallView.visibility = View.GONE
            }, appIconSmallView, SystemClock.uptimeMillis() + 50)
        }
    }

    /**
     * A size is forced only when both sides are positive. Otherwise Glide picks the size from the
     * target view.
     */
    private fun createRequestOptions(width: Int, height: Int): RequestOptions {
        val requestOptions = RequestOptions()
        if (width > 0 && height > 0) {
            requestOptions.override(width, height)
        }
        return requestOptions
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // A null token removes every pending hide, for all holders.
        handler.removeCallbacksAndMessages(null)
        ViewUtils.recycleViews(viewSparseArray)
    }
}
