/*
 * Vertical banner adapter that adds one view outside the rows as an extra click target, plus an
 * optional compact style. bindGame runs the shared binding first, then binds the extra view to the
 * current game and, when compact, restyles the overlay.
 */
package com.xiaomi.gameboosterglobal.common.view.bannercard

import android.content.Context
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.xiaomi.gameboosterglobal.R
import com.xiaomi.gameboosterglobal.bean.GameListItem

class BannerPostAdapter(
        private val context: Context,
        buttonText: String,
        games: List<GameListItem>,
        private val extraRespondingView: View,
        private val compact: Boolean
) : BannerBaseVerticalAdapter(context, buttonText, games) {

    override fun convert(helper: BaseViewHolder, item: GameListItem) {
        bindGame(helper, item)
    }

    override fun bindGame(helper: BaseViewHolder, item: GameListItem) {
        super.bindGame(helper, item)

        // 点击区域
        bindGameLink(
                context,
                item,
                extraRespondingView
        )

        // 紧凑下的背景
        helper.getView<View>(R.id.infoOverlay).apply {
            if (compact) {
                setBackgroundResource(R.drawable.home_banner_overlay)
                // Must follow super.bindGame, which makes the description visible again whenever
                // its text is non-empty.
                helper.getView<TextView>(R.id.desc).visibility = View.GONE
            }
        }
    }
}
