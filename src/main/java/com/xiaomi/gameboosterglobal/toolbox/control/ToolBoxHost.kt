package com.xiaomi.gameboosterglobal.toolbox.control

import android.widget.FrameLayout

/**
 * getIsPortrait may return null, so callers must handle an unknown orientation.
 */
interface ToolBoxHost {
    fun getExitCallback(): Runnable?
    fun getIsPortrait(): Boolean?
    fun getToolBoxPanel(): FrameLayout
}
