/*
 * Puts one click listener on each child as RecyclerView attaches it. At click time the listener
 * compares the child's layout position with the manager's currentPosition. A match goes to the
 * overridable onCenterItemClicked; any other valid position starts a smooth scroll.
 */
package com.xiaomi.gameboosterglobal.common.view.carousel

import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Handles taps on carousel items: a tap on the centred item goes to onCenterItemClicked, a tap on
 * any other item scrolls it to the centre.
 */
open class CenterItemClickHelper(private val onCenterItemClickListener: OnCenterItemClickListener,
                                 recyclerView: RecyclerView,
                                 carouselLayoutManager: CarouselLayoutManager) {

    interface OnCenterItemClickListener {
        fun onCenterItemClick(recyclerView: RecyclerView, carouselLayoutManager: CarouselLayoutManager, v: View)
    }

    init {
        recyclerView.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) {
                // Set again on every attach, replacing any click listener the adapter gave the
                // view.
                view.setOnClickListener {
                    // Read at click time rather than at attach time, because positions change as
                    // items move; a view without a layout position is ignored.
                    val position = recyclerView.getChildLayoutPosition(it)
                    if (position == carouselLayoutManager.currentPosition) {
                        onCenterItemClicked(recyclerView, carouselLayoutManager, it)
                    } else if (position != RecyclerView.NO_POSITION) {
                        // RecyclerView forwards this call to
                        // CarouselLayoutManager.smoothScrollToPosition.
                        recyclerView.smoothScrollToPosition(position)
                    }
                }
            }

            override fun onChildViewDetachedFromWindow(view: View) {
            }
        })
    }

    open fun onCenterItemClicked(recyclerView: RecyclerView, carouselLayoutManager: CarouselLayoutManager, v: View) {
        onCenterItemClickListener.onCenterItemClick(recyclerView, carouselLayoutManager, v)
    }
}
