/*
 * A RecyclerView list adapter that shows one row per BoostedGame, with the app icon and the game
 * name. BaseQuickAdapter inflates gbg_game_list_settings_item for each row and calls convert for
 * each bound row, which hands the work to bindItem.
 */
package com.xiaomi.gameboosterglobal.setting.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.xiaomi.gameboosterglobal.R
import com.xiaomi.gameboosterglobal.common.glide.AppIcon
import com.xiaomi.gameboosterglobal.common.storage.room.BoostedGame
import com.xiaomi.gameboosterglobal.util.ImageUtils

class GameListSettingsAdapter(private val context: Context, data: List<BoostedGame>)
    : BaseQuickAdapter<BoostedGame, BaseViewHolder>(R.layout.gbg_game_list_settings_item, data) {

    override fun convert(helper: BaseViewHolder, item: BoostedGame) {
        bindItem(helper, item)
    }

    /**
     * The icon is looked up by package name through an AppIcon key and loaded into the row's
     * ImageView with the placeholder drawable and the default corner radius. The dimension is cut
     * to whole pixels by toInt.
     */
    protected fun bindItem(helper: BaseViewHolder, item: BoostedGame) {
        val icon = AppIcon(item.pkg)
        val imageView = helper.getView<ImageView>(R.id.imageView)
        ImageUtils.loadAppIcon(context, icon, imageView, R.drawable.gbg_app_icon_placeholder,
                context.getResources().getDimension(R.dimen.gbg_default_corner_radius).toInt())

        val textView = helper.getView<TextView>(R.id.title)
        textView.text = item.name
    }
}
