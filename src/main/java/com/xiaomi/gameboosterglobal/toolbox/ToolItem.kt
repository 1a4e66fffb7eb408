package com.xiaomi.gameboosterglobal.toolbox

class ToolItem(
    val width: Int,
    val height: Int,
    var isChecked: Boolean = false,
    isVisible: Boolean = true,
    val iconRes: Int? = null,
    val textRes: Int? = null,
    val title: String? = null,
    val subtitle: String? = null,
    badgeCount: Int? = null
) {
    /**
     * Can only be lowered through hide(); nothing here makes an item visible again.
     */
    var isVisible: Boolean = isVisible
        private set
    var badgeCount: Int? = badgeCount
        private set

    /**
     * Returns this so calls can be chained when building items.
     */
    fun hide(): ToolItem {
        this.isVisible = false
        return this
    }

    fun setBadgeCount(count: Int): ToolItem {
        this.badgeCount = count
        return this
    }
}
