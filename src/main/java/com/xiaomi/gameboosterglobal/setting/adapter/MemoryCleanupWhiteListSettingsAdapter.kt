/*
 * A sectioned list adapter for the memory-cleanup white list, where section-header rows and app
 * rows share one list of WhiteListEntry. Header rows use the section-header layout and get only a
 * title. App rows show the icon, the name and a slide switch. Changes to the switch are written
 * both to the entry's checked flag and to WhiteListManager through setItemChecked, so a row that
 * is bound again shows the state last chosen.
 */
package com.xiaomi.gameboosterglobal.setting.adapter

import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.RequestManager
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.xiaomi.gameboosterglobal.R
import com.xiaomi.gameboosterglobal.common.app.GameApp
import com.xiaomi.gameboosterglobal.common.glide.AppIcon
import com.xiaomi.gameboosterglobal.common.manager.WhiteListManager
import com.xiaomi.gameboosterglobal.common.view.SettingsSlideButton
import com.xiaomi.gameboosterglobal.common.view.SlideButton
import com.xiaomi.gameboosterglobal.util.ImageUtils
import com.xiaomi.gameboosterglobal.util.ViewUtils

class MemoryCleanupWhiteListSettingsAdapter(private val requestManager: RequestManager, data: List<WhiteListEntry>)
    : BaseSectionQuickAdapter<WhiteListEntry, BaseViewHolder>(
        R.layout.gbg_memory_cleanup_white_list_settings_item,
        R.layout.gbg_memory_cleanup_white_list_settings_section_header, data) {

    override fun convert(helper: BaseViewHolder, item: WhiteListEntry) {
        bindItem(helper, item)
    }

    /**
     * BaseSectionQuickAdapter sends header entries here and every other entry to convert, so
     * bindItem only sees entries that carry an AppInfo in t.
     */
    override fun convertHead(helper: BaseViewHolder, item: WhiteListEntry) {
        bindHeader(helper, item)
    }

    protected fun bindItem(helper: BaseViewHolder, item: WhiteListEntry) {
        val icon = AppIcon(item.t!!.pkg)
        val imageView = helper.getView<ImageView>(R.id.imageView)
        // The icons load through the RequestManager given to the constructor, not through a
        // Context. Only the corner radius comes from the application's resources.
        ImageUtils.loadAppIconInternal(requestManager, icon, imageView, R.drawable.gbg_app_icon_placeholder,
                GameApp.getApplication().getResources().getDimension(R.dimen.gbg_default_corner_radius).toInt())

        val textView = helper.getView<TextView>(R.id.title)
        textView.text = item.t!!.name

        val settingsSlideButton = helper.getView<SettingsSlideButton>(R.id.slideBtn)
        // The switch is set from the entry before its listener is replaced. Recycled views
        // therefore show this entry's state, not the state of the row they held before.
        settingsSlideButton.setChecked(item.checked)
        settingsSlideButton.setOnCheckedListener(object : SlideButton.OnCheckedListener {
            override fun onCheckedChanged(isCurrentOn: Boolean) {
                setItemChecked(item, isCurrentOn)
            }
        })
        // A tap anywhere on the row flips the switch and then reads its new state back. Tapping an
        // off switch, for example, sets it on and stores true for this package.
        ViewUtils.setOnClickListeners({
            settingsSlideButton.setChecked(!settingsSlideButton.getIsChecked())
            setItemChecked(item, settingsSlideButton.getIsChecked())
        }, helper.itemView)
    }

    /**
     * Keeps the in-memory entry and the stored white list in step. Updating only the manager would
     * leave checked stale, and the next bind would show the old state.
     */
    private fun setItemChecked(item: WhiteListEntry, isChecked: Boolean) {
        item.checked = isChecked
        WhiteListManager.updateWhiteList(item.t!!.pkg, isChecked)
    }

    protected fun bindHeader(helper: BaseViewHolder, item: WhiteListEntry) {
        val textView = helper.getView<TextView>(R.id.title)
        textView.text = item.header
    }
}
