package com.xiaomi.gameboosterglobal.toolbox

/**
 * One cell of the toolbox grid: the tool's id and its icon. An inactive item shows
 * its disabled icon and, when tapped, the inactiveTipStr toast.
 */
class ToolItem(
    val id: Int,
    val icon: Int,
    var isChecked: Boolean = false,
    isActive: Boolean = true,
    disabledIcon: Int? = null,
    val textRes: Int? = null,
    val title: String? = null,
    val subtitle: String? = null,
    appNameRes: Int? = null,
    val packageName: String? = null,
    val inactiveTipStr: Int? = null
) {
    /**
     * Can only be lowered through deactivate(); nothing here makes an item active again.
     */
    var isActive: Boolean = isActive
        private set
    val disabledIcon: Int? = disabledIcon
    var appNameRes: Int? = appNameRes
        private set

    /**
     * Returns this so calls can be chained when building items.
     */
    fun deactivate(): ToolItem {
        this.isActive = false
        return this
    }

    fun setAppNameRes(appNameRes: Int): ToolItem {
        this.appNameRes = appNameRes
        return this
    }
}
