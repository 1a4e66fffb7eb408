package com.xiaomi.gameboosterglobal.toolbox.control

import android.widget.FrameLayout

/**
 * isPortrait may return null, so callers must handle an unknown orientation.
 */
interface ToolBoxHost {
    fun getExitCallback(): Runnable?
    fun isPortrait(): Boolean?
    fun getToolBoxPanel(): FrameLayout
}
