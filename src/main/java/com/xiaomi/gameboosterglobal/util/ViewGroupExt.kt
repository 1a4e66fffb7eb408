/*
 * Sets one enabled state on a view group and, depth first, on every view below it.
 */
package com.xiaomi.gameboosterglobal.util

import android.view.View
import android.view.ViewGroup

object ViewGroupExt {

fun setEnabledRecursive(group: ViewGroup, enabled: Boolean): Unit = with(group) {
    isEnabled = enabled
    val childCount: Int = childCount
    for (i in 0 until childCount) {
        val child: View = getChildAt(i)
        // A child group has its state set here, and set again when the recursive call begins.
        if (child is ViewGroup) {
            child.isEnabled = enabled
            setEnabledRecursive(child, enabled)
        } else {
            child.isEnabled = enabled
        }
    }
}
}
