/*
 * Reacts to scroll-state changes of a RecyclerView: with a CarouselViewLayoutManager, once a drag
 * or settle ends in idle, it smooth-scrolls by the layout manager's item space. canAutoScroll
 * records that a gesture happened since the last nudge.
 */
package com.xiaomi.gameboosterglobal.common.view

import android.support.v7.widget.RecyclerView
import android.view.animation.AccelerateInterpolator

class CarouselScrollListener : RecyclerView.OnScrollListener() {

    private var canAutoScroll = true


    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        when(val layoutManager = recyclerView.layoutManager){
            !is CarouselViewLayoutManager -> {
                canAutoScroll = true
            }
            else -> {
                if (!canAutoScroll && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Moves horizontally by the distance getItemSpace() returns, with an
                    // accelerating interpolator, then re-arms the flag.
                    recyclerView.smoothScrollBy(layoutManager.getItemSpace(), 0, AccelerateInterpolator())
                    canAutoScroll = true
                }
                if (RecyclerView.SCROLL_STATE_DRAGGING == newState || RecyclerView.SCROLL_STATE_SETTLING == newState) {
                    canAutoScroll = false
                }
            }
        }
    }
}
