/*
 * Shows and removes the floating toolbox windows through a FloatAssistant and exposes their
 * lifecycle as an RxJava Disposable. show must run first, on a thread with a Looper: it creates
 * the helper and a Handler for that thread, and dispose posts dismissAll back to it. toggleToolBox
 * refreshes or dismisses the windows and stores the current booster package in BoosterPrefs.
 */
package com.xiaomi.gameboosterglobal.toolbox

import android.content.Context
import android.os.Handler
import android.os.Looper

import com.xiaomi.gameboosterglobal.common.storage.prefs.BoosterPrefs
import com.xiaomi.gameboosterglobal.toolbox.windowmanager.FloatAssistant
import com.xiaomi.gameboosterglobal.util.GameLog
import io.reactivex.disposables.Disposable

class ToolBoxDelegate : Disposable{
    private lateinit var toolBoxHelper: FloatAssistant
    /**
     * The thread that showed the toolbox owns its windows, so dispose removes them there.
     */
    private lateinit var handler: Handler

    /**
     * Stays null until dispose is called, so isDisposed reports false before then.
     */
    private var disposed: Boolean? = null

    private var shown = false

    companion object {
        private const val TAG = "ToolBoxDelegate"
    }

    fun isShown(): Boolean {
        return shown
    }

    fun show(context: Context?) {
        if (shown || context == null) {
            return
        }

        shown = true
        toolBoxHelper = FloatAssistant(context)
        handler = Handler(Looper.myLooper())
    }

    override fun dispose() {
        disposed = true

        if (!shown) {
            return
        }

        shown = false
        handler.post { toolBoxHelper.dismissAll() }
    }

    override fun isDisposed(): Boolean = disposed == true


     fun toggleToolBox(switchState: Boolean, pkg : String) {
        GameLog.logDebug(TAG, pkg)
        if (switchState) {
            // Both branches use the lateinit helper, so calling this before show throws
            // UninitializedPropertyAccessException.
            toolBoxHelper.updateState()
            BoosterPrefs.setCurrentBoosterPkg(pkg)
        } else {
            toolBoxHelper.dismissAll()
            BoosterPrefs.setCurrentBoosterPkg("")
        }
    }



}
