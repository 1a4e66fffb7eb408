package com.xiaomi.gameboosterglobal.toolbox

import android.content.Context

import com.xiaomi.gameboosterglobal.common.storage.prefs.BoosterPrefs
import com.xiaomi.gameboosterglobal.toolbox.windowmanager.ToolBoxHelper
import com.xiaomi.gameboosterglobal.util.GameLog

class ToolBoxDelegate : a.b.b.b{
    private lateinit var toolBoxHelper: ToolBoxHelper

    private var disposed: Boolean? = null

    private var shown = false

    companion object {
        private const val TAG = "ToolBoxDelegate"
    }

    fun isShown(): Boolean {
        return shown
    }

    /**
     * Only the first call with a non-null context creates the helper; later calls return until
     * dispose resets shown.
     */
    fun show(context: Context?) {
        if (shown || context == null) {
            return
        }

        shown = true
        toolBoxHelper = ToolBoxHelper(context)
    }

    override fun dispose() {
        disposed = true

        if (!shown) {
            return
        }

        shown = false
    }


     /**
      * show must have run first, or the lateinit helper throws. Hiding stores an empty package
      * name.
      */
     fun toggleToolBox(switchState: Boolean, pkg : String) {
        GameLog.logDebug(TAG, pkg)
        if (switchState) {
            toolBoxHelper.show()
            BoosterPrefs.setCurrentBoosterPkg(pkg)
        } else {
            toolBoxHelper.hide()
            BoosterPrefs.setCurrentBoosterPkg("")
        }
    }



}
