/*
 * Shows short toasts in a custom layout whose text view holds the message, and reports screen
 * orientation by comparing the default display's width and height. showToast resolves a string
 * resource and hands the text to showToastText. isLandscape and isPortrait both read the value
 * that getOrientation returns.
 */
package com.xiaomi.gameboosterglobal.util

import android.content.Context
import android.support.annotation.StringRes
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast
import com.xiaomi.gameboosterglobal.R

object ToastUtil {
    private val TAG = ToastUtil::class.java.name
    private const val DEGREES_90 = 90
    private const val DEGREES_180 = 180
    private const val DEGREES_270 = 270

    fun showToast(context: Context, @StringRes resId: Int) {
        val msg = context.resources.getString(resId)
        showToastText(context, msg)
    }

    fun showToastText(context: Context, msg: String) {
        val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // The layout is inflated with a null root, so the layout params of its root element are
        // not applied.
        val view = layoutInflater.inflate(R.layout.gb_toast_view, null)
        val textView = view.findViewById<View>(R.id.text) as TextView
        textView.text = msg

        // The inflated view replaces the toast's standard content.
        val toast = Toast(context)
        toast.view = view
        toast.duration = Toast.LENGTH_SHORT
        toast.show()
    }

    fun isLandscape(context: Context): Boolean {
        // Equal width and height give 1, so a square display counts as landscape.
        return getOrientation(context) == 1
    }

    fun isPortrait(context: Context): Boolean {
        return getOrientation(context) == 0
    }

    // Returns 0 for portrait (taller than wide), 1 otherwise
    fun getOrientation(context: Context): Int {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = windowManager.defaultDisplay
        val width = display.width
        val height = display.height
        return if (height > width) 0 else 1
    }
}
