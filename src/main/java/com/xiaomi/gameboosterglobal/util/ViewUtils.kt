/*
 * Groups view helpers: batch visibility and click listeners, pre-draw callbacks that run once or
 * stay registered, and guarded removal from parents and window managers. It also holds
 * scale-and-fade animations that show or swap views, bitmap decoding from resources, and clearing
 * of images and backgrounds from tracked views. The nested classes are the listeners and runnables
 * these helpers hand to the framework. putViews and putAllViews fill a SparseArray keyed by hash
 * code, which recycleViews later walks.
 */
package com.xiaomi.gameboosterglobal.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.view.ViewTreeObserver
import android.widget.ImageView
import com.xiaomi.gameboosterglobal.common.ui.DebouncedClickListener

object ViewUtils {

    fun hideAll(vararg views: View) {
        // Hidden views are set to GONE, so they take no layout space.
        setVisibility(false, *views)
    }

    fun setVisibility(visible: Boolean, vararg views: View) {
        for (view in views) {
            view.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    fun setOnClickListeners(listener: ((View) -> Unit)? , vararg views: View) {
        // A single ClickListener instance is shared by all the views; a null listener clears each
        // view's click listener.
        val l = if (listener == null) null else ClickListener(listener)
        for (view in views) {
            view.setOnClickListener(l)
        }
    }

    /**
     * The task runs before the next draw, and that drawing pass is cancelled.
     */
    fun runOnPreDrawOnce(view: View, task: Runnable) {
        runOnPreDraw(view, task, false)
    }

    fun runOnPreDraw(view: View?, task: Runnable?, persistent: Boolean) {
        if (view == null || task == null) {
            return
        }
        // A persistent listener is never removed here, so its task runs before every draw of this
        // view tree.
        view.viewTreeObserver.addOnPreDrawListener(
            PreDrawListener(persistent, view, task))
    }

    fun removeFromParent(parent: ViewGroup?, child: View?) {
        if (parent == null || child == null) {
            return
        }
        // A detached child is logged and skipped; the code does not check that the child's parent
        // is the parent passed in.
        if (child.parent == null) {
            GameLog.logInfo("ViewUtils", "child not attached to any parent")
            return
        }
        parent.removeView(child)
    }

    fun removeSafely(manager: ViewManager?, view: View?) {
        if (manager == null || view == null) {
            return
        }
        // Any exception from removeView is swallowed, such as the one a window manager throws for
        // a view it isn't holding.
        try {
            manager.removeView(view)
        } catch (ignored: Exception) {
        }
    }

    fun isVisible(view: View?): Boolean {
        // Both INVISIBLE and GONE count as not visible.
        return view != null && view.visibility == View.VISIBLE
    }

    /**
     * Grows from 30% scale and fully transparent to full size over duration ms, after delay ms.
     * startAction runs when the animation begins and endAction when it ends.
     */
    fun showWithAnimation(view: View,
                          startAction: Runnable? = null,
                          endAction: Runnable? = null,
                          delay: Long = 0L,
                          duration: Long = 250L) {
        // The start state is set before animating, so the first frame shows the view at 30% scale
        // and fully transparent.
        view.scaleX = 0.3f
        view.scaleY = 0.3f
        view.alpha = 0f
        view.visibility = View.VISIBLE
        view.animate()
            .scaleX(1f)
            .scaleY(1f)
            .alpha(1f)
            .setDuration(duration)
            .withStartAction(StartActionRunnable(startAction))
            .withEndAction(EndActionRunnable(endAction))
            .setStartDelay(delay)
            .start()
    }

    fun replaceWithAnimation(oldView: View, newView: View, runnable: Runnable? = null) {
        // Clickability is captured before the shrink, because ClickableOffRunnable turns it off on
        // both views; ReplaceEndRunnable later restores these values.
        val oldClickable = oldView.isClickable
        val newClickable = newView.isClickable
        // The old view shrinks to 30% and fades out over 250 ms, and only then does the new view
        // appear.
        oldView.animate().scaleX(0.3f).scaleY(0.3f).alpha(0f)
            .withStartAction(ClickableOffRunnable(oldView, newView))
            .withEndAction(ReplaceEndRunnable(runnable, oldView, newView, oldClickable, newClickable))
            .setDuration(250)
            .start()
    }

    fun loadDrawable(context: Context,
                     resId: Int,
                     inSampleSize: Int = 1): BitmapDrawable {
        return BitmapDrawable(context.resources, loadBitmap(context, resId, inSampleSize))
    }

    fun loadDrawableRgb565(context: Context,
                                    resId: Int,
                                    inSampleSize: Int = 1): BitmapDrawable {
        return BitmapDrawable(context.resources, loadBitmapRgb565(context, resId, inSampleSize))
    }

    fun loadBitmap(context: Context,
                   resId: Int,
                   inSampleSize: Int = 1): Bitmap {
        // Hardware bitmaps from Oreo onward stay in graphics memory and are immutable, so they
        // can't be drawn into or have their pixels read. ARGB_4444 uses half the memory of
        // ARGB_8888.
        val bitmapConfig =
            if (SystemUtils.isOreoSupported()) Bitmap.Config.HARDWARE
            else Bitmap.Config.ARGB_4444
        return decodeBitmap(context, resId, inSampleSize, bitmapConfig)
    }

    fun loadBitmapRgb565(context: Context,
                                  resId: Int,
                                  inSampleSize: Int = 1): Bitmap {
        return decodeBitmap(context, resId, inSampleSize, Bitmap.Config.RGB_565)
    }

    fun decodeBitmap(context: Context,
                                  resId: Int,
                                  inSampleSize: Int,
                                  bitmapConfig: Bitmap.Config): Bitmap {
        val options = BitmapFactory.Options()
        // An inSampleSize of 2 decodes a 1000x800 image as 500x400; values below 1 act as 1.
        options.inSampleSize = inSampleSize
        options.inPreferredConfig = bitmapConfig
        return BitmapFactory.decodeResource(context.resources, resId, options)
    }

    fun recycleViews(array: SparseArray<View>) {
        // Null entries are skipped; clearing drops each view's references to its bitmap and
        // background without recycling them.
        for (index in 0 until array.size()) {
            val view = array.valueAt(index)
            if (view == null) {
                continue
            }
            if (view is ImageView) {
                view.setImageBitmap(null)
            }
            view.background = null
        }
    }

    fun <E : ImageView> recycleImageViews(collection: Collection<E>) {
        if (collection.isEmpty()) {
            return
        }
        for (view in collection) {
            view.setImageBitmap(null)
            view.background = null
        }
    }

    fun putViews(array: SparseArray<View>, vararg views: View?) {
        for (view in views) {
            if (view != null) {
                // Keys are hash codes, so putting the same view twice replaces its entry rather
                // than adding a second one.
                array.put(view.hashCode(), view)
            }
        }
    }

    /**
     * Works like putViews, but it accepts no nulls.
     */
    fun putAllViews(array: SparseArray<View>, vararg views: View) {
        for (view in views) {
            array.put(view.hashCode(), view)
        }
    }

    class PreDrawListener(private val persistent: Boolean,
                          private val view: View,
                          private val task: Runnable
    ) : ViewTreeObserver.OnPreDrawListener {

        override fun onPreDraw(): Boolean {
            if (!persistent) {
                // The listener is removed before the task runs, so it is gone even if the task
                // throws.
                this.view.viewTreeObserver.removeOnPreDrawListener(this)
            }
            this.task.run()
            // A one-shot task cancels this drawing pass, so its changes show up on the next frame.
            // A persistent one lets every pass draw, or the view would never be drawn.
            return persistent
        }
    }

    class ClickListener(private val listener: (View) -> Unit) : DebouncedClickListener() {
        override fun onSingleClick(v: View) {
            // Hands the clicked view to the lambda from DebouncedClickListener's onSingleClick.
            listener.invoke(v)
        }
    }

    class StartActionRunnable(private val action: Runnable?) : Runnable {

        override fun run() {
            action?.run()
        }
    }

    class EndActionRunnable(private val action: Runnable?) : Runnable {

        override fun run() {
            action?.run()
        }
    }

    class ClickableOffRunnable(private val oldView: View, private val newView: View) : Runnable {

        override fun run() {
            // Runs when the old view starts to shrink, so neither view takes clicks during the
            // swap.
            oldView.isClickable = false
            newView.isClickable = false
        }
    }

    class ReplaceEndRunnable(private val task: Runnable?,
                             private val oldView: View,
                             private val newView: View,
                             private val oldClickable: Boolean,
                             private val newClickable: Boolean
    ) : Runnable {
        override fun run() {
            // The caller's task runs first; then the old view is hidden and reset to full scale
            // and opacity, so it can be shown again without a leftover transform.
            task?.run()
            oldView.visibility = View.GONE
            oldView.scaleX = 1f
            oldView.scaleY = 1f
            oldView.alpha = 1f
            // The new view starts at 30% scale and transparent, then grows in over 250 ms.
            newView.scaleX = 0.3f
            newView.scaleY = 0.3f
            newView.alpha = 0f
            newView.visibility = View.VISIBLE
            newView.animate().scaleX(1f).scaleY(1f).alpha(1f)
                .withEndAction(object : Runnable {
                    override fun run() {
                        // Clickability comes back only after the new view finishes growing.
                        oldView.isClickable = oldClickable
                        newView.isClickable = newClickable
                    }
                })
                .setDuration(250)
                .start()
        }
    }
}
