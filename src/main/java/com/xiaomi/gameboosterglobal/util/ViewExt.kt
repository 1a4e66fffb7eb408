/*
 * Kotlin extensions that shorten View code: visibility, resources read through the view's context,
 * dp conversion, pre-draw tasks and shared debounced click listeners.
 */
package com.xiaomi.gameboosterglobal.util

import android.graphics.drawable.Drawable
import android.support.annotation.DimenRes
import android.support.annotation.DrawableRes
import android.support.v4.content.ContextCompat
import android.view.View
import com.xiaomi.gameboosterglobal.common.ui.DebouncedClickListener

fun View.hide() {
    // GONE also frees the view's layout space; show undoes it.
    visibility = View.GONE
}

fun View.show() {
    visibility = View.VISIBLE
}

fun View.getDimenPx(@DimenRes dimenId: Int): Int {
    // getDimensionPixelOffset truncates, so 10.7 px becomes 10.
    return context.resources.getDimensionPixelOffset(dimenId)
}

fun View.getDrawableCompat(@DrawableRes drawableRes: Int): Drawable? {
    return ContextCompat.getDrawable(context, drawableRes)
}

fun View.dpToPxInt(dpValue: Int): Int {
    return dpToPx(dpValue.toFloat())
}

fun View.dpToPx(dpValue: Float): Int {
    val scale: Float = context.resources.displayMetrics.density
    // Adding 0.5 before truncating rounds to the nearest pixel; e.g. 10dp at density 2.75 gives
    // 27.5 + 0.5 = 28.
    return (dpValue * scale + 0.5f).toInt()
}

/**
 * The first view is ignored; the task is attached to view and runs on a single pre-draw.
 */
fun runOnPreDraw(owner: View, view: View, task: Runnable) {
    ViewUtils.runOnPreDraw(view, task, false)
}

/**
 * A null listener clears the listener on every view; otherwise all views share one debounced
 * wrapper.
 */
fun setOnClickListeners(listener: ((View) -> Unit)? , vararg views: View) {
    // listener is smart-cast inside let, so the object calls it as non-null; one object serves
    // every view, so any state DebouncedClickListener keeps is shared across them.
    val l = listener?.let { object : DebouncedClickListener() {
          override fun onSingleClick(v: View) {
              listener.invoke(v)
          }
      }
    }
    for (view in views) {
        view.setOnClickListener(l)
    }
}
