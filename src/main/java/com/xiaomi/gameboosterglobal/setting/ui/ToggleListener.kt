/*
 * Callback that carries the new checked state of a toggle.
 */
package com.xiaomi.gameboosterglobal.setting.ui

interface ToggleListener {
    fun onToggled(isChecked: Boolean)
}
