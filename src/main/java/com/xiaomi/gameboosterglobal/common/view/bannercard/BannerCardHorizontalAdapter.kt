/*
 * Horizontal banner row adapter that shows each game's icon and name and makes a responding area
 * clickable. Each bind splits totalWidth evenly by itemCount, so the responding areas share the
 * row width.
 */
package com.xiaomi.gameboosterglobal.common.view.bannercard

import android.content.Context
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.xiaomi.gameboosterglobal.R
import com.xiaomi.gameboosterglobal.bean.GameListItem

class BannerCardHorizontalAdapter(
        private val context: Context,
        games: List<GameListItem>,
        private val totalWidth: Int
) : BannerBaseAdapter<GameListItem>(context, games, R.layout.home_page_banner_game_horizontal_list_item) {

    override fun convert(helper: BaseViewHolder, item: GameListItem) {
        bindGame(helper, item)
    }

    protected fun bindGame(helper: BaseViewHolder, item: GameListItem) {
        // 图标
        loadIcon(item.icon, helper.getView(R.id.icon))

        // 游戏名字
        helper.getView<TextView>(R.id.name).text = item.name

        // 点击事件
        bindGameLink(
                context,
                item,
                helper.getView<View>(R.id.respondingArea)
        )

        // 调整点击区域大小
        helper.getView<View>(R.id.respondingArea).layoutParams.width = totalWidth / itemCount
        // The width comes from integer division: 1080 px over 4 games gives 270 px each, and 1080
        // over 7 gives 154 with the remainder dropped; requestLayout applies the new width.
        helper.getView<View>(R.id.respondingArea).requestLayout()
    }
}
