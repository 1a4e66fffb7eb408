/*
 * Binds one game into the info overlay layout: icon, name, optional description, rating, button
 * label and click targets. convert only delegates to bindGame, and subclasses override bindGame,
 * calling super first and then adjusting the same overlay.
 */
package com.xiaomi.gameboosterglobal.common.view.bannercard

import android.content.Context
import android.view.View
import android.widget.RatingBar
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.xiaomi.gameboosterglobal.R
import com.xiaomi.gameboosterglobal.bean.GameListItem

abstract class BannerBaseVerticalAdapter(
        private val context: Context,
        private val buttonText: String,
        games: List<GameListItem>
) : BannerBaseAdapter<GameListItem>(context, games, R.layout.home_page_banner_info_overlay_layout) {

    override fun convert(helper: BaseViewHolder, item: GameListItem) {
        bindGame(helper, item)
    }

    /**
     * Open so subclasses can extend the binding; both the overlay and the play button open the
     * same game link.
     */
    protected open fun bindGame(helper: BaseViewHolder, item: GameListItem) {
        // 图标
        loadIcon(item.icon, helper.getView(R.id.icon))

        // 游戏名字
        helper.getView<TextView>(R.id.name).text = item.name

        // 游戏描述
        if (item.desc.isEmpty()) {
            // An empty description collapses the view so it takes no space in the overlay.
            helper.getView<TextView>(R.id.desc).visibility = View.GONE
        } else {
            // A recycled row may have hidden it for an earlier game.
            helper.getView<TextView>(R.id.desc).visibility = View.VISIBLE
            helper.getView<TextView>(R.id.desc).text = item.desc
        }

        // 评分
        val score = parseScore(item.score)
        // parseScore gives half the raw score, e.g. "9" becomes 4.5 stars and the text "4.5"; the
        // text format follows the default locale.
        helper.getView<RatingBar>(R.id.rating).rating = score
        helper.getView<TextView>(R.id.ratingText).text = String.format("%.1f", score)

        // 按钮
        helper.getView<TextView>(R.id.play).text = buttonText

        // 点击事件
        bindGameLink(
                context,
                item,
                helper.getView<View>(R.id.infoOverlay),
                helper.getView<View>(R.id.play)
        )
    }
}
