/*
 * Base RecyclerView adapter for the banner cards, built on BaseQuickAdapter with a fixed item
 * layout. Subclasses call loadIcon, parseScore and bindGameLink from their convert code. Every
 * ImageView passed to loadIcon is remembered, and the whole set is handed to
 * ViewUtils.recycleImageViews once the adapter is detached from its RecyclerView.
 */
package com.xiaomi.gameboosterglobal.common.view.bannercard

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.xiaomi.gameboosterglobal.R
import com.xiaomi.gameboosterglobal.bean.GameListItem
import com.xiaomi.gameboosterglobal.util.AppUtils
import com.xiaomi.gameboosterglobal.util.GameLog
import com.xiaomi.gameboosterglobal.util.ImageUtils
import com.xiaomi.gameboosterglobal.util.ViewUtils

abstract class BannerBaseAdapter<T>(
        private val context: Context,
        list: List<T>,
        private val layoutResId: Int
) : BaseQuickAdapter<T, BaseViewHolder>(layoutResId, list) {

    /**
     * Read from resources on first use, that is, the first loadIcon call that relies on the
     * default radius.
     */
    private val iconRadius: Int by lazy {
        context.resources.getDimensionPixelOffset(R.dimen.home_page_banner_card_button_radius)
    }

    /**
     * A set, so a recycled row's ImageView that is bound again is stored only once.
     */
    private val imageViewSet: MutableSet<ImageView> by lazy { mutableSetOf<ImageView>() }

    fun loadIcon(
            url: String,
            iv: ImageView,
            radius: Int = iconRadius
    ) {
        ImageUtils.loadImage(
                context,
                url,
                iv,
                R.drawable.gbg_app_icon_placeholder,
                radius
        )

        imageViewSet.add(iv)
    }

    /**
     * Halves the raw score, so "9" gives 4.5; text that toFloat cannot parse falls back to 5f.
     */
    fun parseScore(score: String): Float {
        return try {
            score.toFloat() / 2
        } catch (e: Exception) {
            5f
        }
    }

    fun bindGameLink(context: Context, game: GameListItem, vararg views: View) {
        ViewUtils.setOnClickListeners({
            // Only link types 2 and 3 open anything: Play Store detail links go through
            // AppUtils.openUrl and the rest through the browser, while any other type is just
            // logged.
            when (game.gameLinkType) {
                2, 3 -> {
                    if (game.gameLink.contains("https://play.google.com/store/apps/details?id=")) {
                        AppUtils.openUrl(context, game.gameLink)
                    } else {
                        AppUtils.openInBrowser(context, game.gameLink)
                    }
                }
                else -> GameLog.logError(TAG, "invalid link type, omit")
            }
        }, *views)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        ViewUtils.recycleImageViews(imageViewSet)
    }
}
