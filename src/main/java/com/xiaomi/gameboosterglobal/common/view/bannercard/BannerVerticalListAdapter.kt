/*
 * Vertical list adapter that reuses the shared overlay binding, then clears the overlay background
 * and gives each row an equal share of totalHeight.
 */
package com.xiaomi.gameboosterglobal.common.view.bannercard

import android.content.Context
import android.view.View
import com.chad.library.adapter.base.BaseViewHolder
import com.xiaomi.gameboosterglobal.R
import com.xiaomi.gameboosterglobal.bean.GameListItem

class BannerVerticalListAdapter(
        context: Context,
        buttonText: String,
        games: List<GameListItem>,
        private val totalHeight: Int
) : BannerBaseVerticalAdapter(context, buttonText, games) {

    override fun convert(helper: BaseViewHolder, item: GameListItem) {
        bindGame(helper, item)
    }

    override fun bindGame(helper: BaseViewHolder, item: GameListItem) {
        super.bindGame(helper, item)

        helper.getView<View>(R.id.infoOverlay).apply {
            background = null
            // Integer division: 600 px over 3 games gives 200 px per row.
            layoutParams.height = totalHeight / itemCount
            requestLayout()
        }
    }
}
