/*
 * Binds GridGameItem entries to a grid with three view types, and sets every item's width to
 * itemWidth on bind. Type 0 shows the game's package icon and name. Type 1 shows the add layout.
 * Type 2 reuses the add layout but is made invisible, so it still takes up its grid cell.
 */
package com.xiaomi.gameboosterglobal.home.view

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.xiaomi.gameboosterglobal.R
import com.xiaomi.gameboosterglobal.common.glide.AppIcon
import com.xiaomi.gameboosterglobal.home.model.GridGameItem
import com.xiaomi.gameboosterglobal.util.ImageUtils

class GridBoostedGamesAdapter(
        private val context: Context,
        games: List<GridGameItem>,
        private val itemWidth: Int): BaseMultiItemQuickAdapter<GridGameItem, BaseViewHolder>(games){

    // item types: 0 game, 1 add, 2 invisible filler
    init {
        addItemType(0, R.layout.home_grid_boosted_games_item_game)
        addItemType(1, R.layout.home_grid_boosted_games_item_add)
        // The filler shares the add layout. Holders are only reused within a type, so a filler's
        // INVISIBLE state never carries over to a visible add item.
        addItemType(2, R.layout.home_grid_boosted_games_item_add)
    }

    override fun convert(helper: BaseViewHolder, item: GridGameItem) {
        bindItem(helper, item);
    }

    protected fun bindItem(helper: BaseViewHolder, item: GridGameItem) {
        // The width is written into the existing layout params, with no explicit layout request.
        helper.itemView.layoutParams.width = itemWidth
        when (helper.itemViewType) {
            0 -> {
                // A game item with null gameInfo returns early. The holder then keeps whatever
                // icon and name it showed before.
                val game = item.gameInfo ?: return
                val cornerRadius = context.resources.getDimension(
                        R.dimen.home_grid_boosted_game_img_corner_radius).toInt()
                val image = helper.getView<ImageView>(R.id.img)
                ImageUtils.loadAppIcon(context, AppIcon(game.pkg), image,
                        R.drawable.gbg_app_icon_placeholder, cornerRadius)
                val textView = helper.getView<TextView>(R.id.name)
                textView.text = game.name
            }
            // INVISIBLE rather than GONE, so the cell keeps its measured space.
            2 -> helper.itemView.visibility = View.INVISIBLE
        }
    }
}
