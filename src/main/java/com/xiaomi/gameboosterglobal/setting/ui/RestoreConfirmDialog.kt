/*
 * Shows a full-width confirmation sheet pinned to the bottom of the screen, with confirm and
 * cancel buttons. The caller passes the confirm work through setConfirmAction. Confirm runs that
 * work and then closes the dialog, while cancel or a touch outside only closes it.
 */
package com.xiaomi.gameboosterglobal.setting.ui

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.xiaomi.gameboosterglobal.R
import com.xiaomi.gameboosterglobal.util.ViewUtils

class RestoreConfirmDialog(context: Context) : Dialog(context, R.style.DialogBottomFull) {

    /**
     * This must be set through setConfirmAction before the confirm button is tapped, because
     * reading an unset lateinit property throws.
     */
    private lateinit var confirmAction: () -> Unit

    init {
        val contentView = View.inflate(context, R.layout.gbg_dialog_restore_confirm, null)
        setContentView(contentView)
        window?.let { window ->
            window.setBackgroundDrawableResource(R.color.gbg_transparent)
            window.setGravity(Gravity.BOTTOM)
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        setCanceledOnTouchOutside(true)
        ViewUtils.setOnClickListeners(
            { confirmAction(); dismiss() },
            findViewById<TextView>(R.id.confirm)
        )
        ViewUtils.setOnClickListeners(
            { dismiss() },
            findViewById<TextView>(R.id.cancel)
        )
    }

    fun setConfirmAction(action: () -> Unit) {
        confirmAction = action
    }

}
