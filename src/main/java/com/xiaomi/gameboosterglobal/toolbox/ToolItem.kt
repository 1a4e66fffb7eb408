package com.xiaomi.gameboosterglobal.toolbox

/**
 * One cell of the toolbox grid: width holds the tool's id, height its icon. An inactive item shows
 * its disabled icon and, when tapped, the inactiveTipStr toast.
 */
class ToolItem(
    val width: Int,
    val height: Int,
    var isChecked: Boolean = false,
    isActive: Boolean = true,
    disabledIcon: Int? = null,
    val textRes: Int? = null,
    val title: String? = null,
    val subtitle: String? = null,
    badgeCount: Int? = null,
    val packageName: String? = null,
    val inactiveTipStr: Int? = null
) {
    /**
     * Can only be lowered through hide(); nothing here makes an item visible again.
     */
    var isVisible: Boolean = isActive
        private set
    val iconRes: Int? = disabledIcon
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
