/*
 * Binds a mixed list of game rows, section headers and placeholder rows into a recycler list, with
 * one layout registered per item type. Game rows show a name, an icon and a checkbox. Toggling the
 * checkbox or tapping the whole row stores the new state in the item and passes +1 or -1 to the
 * callback supplied by the owner, which keeps the running selected count. The context is held
 * weakly, and binding is skipped once it has been collected.
 */
package com.xiaomi.gameboosterglobal.gamesmanage.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.xiaomi.gameboosterglobal.R
import com.xiaomi.gameboosterglobal.common.glide.AppIcon
import com.xiaomi.gameboosterglobal.gamesmanage.GamesManageItem
import com.xiaomi.gameboosterglobal.util.ImageUtils
import java.lang.ref.WeakReference

class GamesManageAdapter(
    context: Context,
    data: MutableList<GamesManageItem>,
    private val updateSelectedNum: (selectedDiff: Int) -> Unit
) : BaseMultiItemQuickAdapter<GamesManageItem, BaseViewHolder>(data) {

    /**
     * Held weakly so the adapter does not keep the context alive; bindItem returns without binding
     * anything when the reference is empty.
     */
    private val weakContext = WeakReference<Context>(context)

    init {
        // Item types: 1 = game, 2 = section header, 3 = empty item
        addItemType(1, R.layout.gbg_game_list_manage_item)
        addItemType(2, R.layout.gbg_game_list_manage_section_header)
        addItemType(3, R.layout.gbg_game_list_manage_empty_item)
    }

    override fun convert(holder: BaseViewHolder?, item: GamesManageItem?) {
        bindItem(holder, item)
    }

    protected fun bindItem(helper: BaseViewHolder?, item: GamesManageItem?) {
        if (helper == null || item == null) return
        val context = weakContext.get() ?: return
        // Any type other than 1, 2 or 3 binds nothing and leaves whatever the recycled view last
        // showed.
        when (item.type) {
            1 -> bindGameItem(context, helper, item)
            2 -> {
                val headerTv = helper.getView<TextView>(R.id.sectionTitleTv)
                headerTv.text = item.title
            }
            3 -> {
                val titleTv = helper.getView<TextView>(R.id.titleTv)
                titleTv.text = item.title
            }
        }
    }

    private fun bindGameItem(context: Context, holder: BaseViewHolder, item: GamesManageItem) {
        // A game row whose game is null is left unbound.
        val game = item.game ?: return
        val name = holder.getView<TextView>(R.id.appName)
        val img = holder.getView<ImageView>(R.id.img)
        val itemContainer = holder.getView<ViewGroup>(R.id.gameItem)
        val checkBox = holder.getView<CheckBox>(R.id.checkbox)
        name.text = game.name
        val model = AppIcon(game.pkg)
        ImageUtils.loadAppIcon(
            context,
            model,
            img,
            drawableId = R.drawable.gbg_app_icon_placeholder,
            rounded = context.resources.getDimension(R.dimen.gbg_default_corner_radius).toInt()
        )
        // The checked state is taken from the item and not from the view, because holders are
        // reused. The listeners are set again on every bind so they always refer to the item
        // currently shown.
        checkBox.isChecked = item.isSelected
        checkBox.setOnClickListener {
            // A CheckBox toggles itself before its click listener runs, so isChecked already holds
            // the new value here.
            setItemSelected(item, checkBox.isChecked)
        }
        itemContainer.setOnClickListener {
            // A tap on the row flips the box by hand and then reports the change the same way a
            // checkbox tap does.
            checkBox.isChecked = !checkBox.isChecked
            setItemSelected(item, checkBox.isChecked)
        }
    }

    private fun setItemSelected(item: GamesManageItem, selected: Boolean) {
        item.isSelected = selected
        // Each toggle is reported as a delta. For example, checking two games and then unchecking
        // one sends +1, +1, -1, which the owner sums to a net change of 1.
        val stepDiffSelectedNumber = if (selected) 1 else -1
        updateSelectedNum.invoke(stepDiffSelectedNumber)
    }

}
