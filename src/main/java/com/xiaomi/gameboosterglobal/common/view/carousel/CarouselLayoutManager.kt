/*
 * Scroll state is one integer, scrollOffset. Every layout pass and every scroll scraps all views,
 * and fill rebuilds the visible window from that integer. fill places each item at its offset from
 * the fractional centre, applies the transformer, then updates currentPosition and the centre
 * listener. onLayoutChildren recomputes spacing and applies any position from scrollToPosition.
 * scrollHorizontallyBy clamps the offset to the item range. reverseLayout flips every pixel offset
 * through direction.
 */
package com.xiaomi.gameboosterglobal.common.view.carousel

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.roundToInt

/**
 * Lays the items in a horizontal row around the centred one, (viewportWidth - itemWidth) / 2
 * apart, the base that the ItemTransformer's shift is written against, and lets the
 * ItemTransformer scale and shift each by its offset from the centre in items (negative before
 * it). Items nearer the centre are drawn over farther ones. All items are taken to be as wide as
 * the first; orientation is only handed on to the transformer.
 */
open class CarouselLayoutManager(var orientation: Int, private val reverseLayout: Boolean) : RecyclerView.LayoutManager() {

    interface ItemTransformer {
        fun transform(child: View, value: Float, orientation: Int): ItemTransformation
    }

    private var itemTransformer: ItemTransformer? = null
    private var onCenterChanged: ((Int) -> Unit)? = null
    /**
     * Pixels between neighbouring items before the transformer shifts them.
     */
    private var spacing = 0
    /**
     * Scroll position in pixels: the centred position times spacing.
     */
    private var scrollOffset = 0
    /**
     * Set by scrollToPosition, applied and cleared by the next onLayoutChildren.
     */
    private var pendingPosition = RecyclerView.NO_POSITION
    /**
     * -1 mirrors the row, so higher positions lie to the left, and a positive dx moves toward
     * lower positions.
     */
    private val direction get() = if (reverseLayout) -1 else 1

    /**
     * Adapter position of the item nearest the centre; -1 before the first layout or with no items.
     */
    var currentPosition = RecyclerView.NO_POSITION
        private set

    val viewportWidth: Int
        get() = width - paddingLeft - paddingRight

    fun setItemTransformer(itemTransformer: ItemTransformer) {
        this.itemTransformer = itemTransformer
        requestLayout()
    }

    /**
     * The listener gets the new currentPosition whenever it changes.
     */
    fun setOnCenterChangedListener(listener: (Int) -> Unit) {
        onCenterChanged = listener
    }

    /**
     * Drawing order: items with a larger factor for their offset from the centre are drawn first.
     */
    open fun distanceFactor(front: Float): Double = front.toDouble() * front

    /**
     * Items are centred vertically within this height, measured from paddingTop.
     */
    open fun getUsableHeight(): Int = height

    /**
     * Pixels to scroll so that the item nearest the centre stands in it; 0 once it does.
     */
    open fun getItemSpace(): Int = if (currentPosition < 0) 0 else (currentPosition * spacing - scrollOffset) * direction

    override fun generateDefaultLayoutParams() =
            RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    override fun canScrollHorizontally() = true

    override fun scrollToPosition(position: Int) {
        // Takes effect only in the next layout pass; currentPosition and the listener update then,
        // not here.
        pendingPosition = position
        requestLayout()
    }

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State?, position: Int) {
        // Scrolls by the pixel distance between the current offset and the target's, which drives
        // scrollHorizontallyBy. Example: spacing 300, offset 600 and position 5 give
        // smoothScrollBy(900).
        recyclerView.smoothScrollBy((position * spacing - scrollOffset) * direction, 0)
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        // Every pass starts empty: all children go to scrap, and fill re-adds those still in
        // range.
        detachAndScrapAttachedViews(recycler)
        if (state.itemCount == 0) {
            removeAndRecycleScrap(recycler)
            setCurrentPosition(RecyclerView.NO_POSITION)
            return
        }
        // Measured only to size spacing, then returned to the pool before any child is added.
        val sample = recycler.getViewForPosition(0)
        measureChildWithMargins(sample, 0, 0)
        // Example: a 1080 px viewport and a 480 px item give spacing 300. An item wider than the
        // viewport gives 0, which stacks every item on the centre.
        val newSpacing = ((viewportWidth - getDecoratedMeasuredWidth(sample)) / 2).coerceAtLeast(0)
        recycler.recycleView(sample)
        // Keeps the centred position when the spacing changes.
        scrollOffset = if (spacing > 0) scrollOffset * newSpacing / spacing else 0
        spacing = newSpacing
        if (pendingPosition != RecyclerView.NO_POSITION) {
            // A pending position replaces the rescaled offset.
            scrollOffset = pendingPosition * spacing
            pendingPosition = RecyclerView.NO_POSITION
        }
        // Also handles an item count that has shrunk and a pending position out of range; e.g. 5
        // items at spacing 300 cap the offset at 1200.
        scrollOffset = scrollOffset.coerceIn(0, (state.itemCount - 1) * spacing)
        fill(recycler, state.itemCount)
    }

    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        // With spacing 0 every offset clamps to 0, so the scroll is refused; childCount 0 means
        // nothing is laid out.
        if (childCount == 0 || spacing == 0) {
            return 0
        }
        val old = scrollOffset
        // direction turns the screen dx into the layout's offset, and the clamp stops the scroll
        // at the first and last item.
        scrollOffset = (scrollOffset + dx * direction).coerceIn(0, (state.itemCount - 1) * spacing)
        detachAndScrapAttachedViews(recycler)
        fill(recycler, state.itemCount)
        // Returns the part of dx actually consumed, in screen direction, which tells RecyclerView
        // an edge was reached. Example: offset 1150 of 1200 with dx 100 returns 50.
        return (scrollOffset - old) * direction
    }

    private fun fill(recycler: RecyclerView.Recycler, itemCount: Int) {
        // Fractional position of the centre: offset 450 at spacing 300 gives 1.5, halfway between
        // items 1 and 2.
        val center = if (spacing > 0) scrollOffset.toFloat() / spacing else 0f
        // Example: 1080 / 300 gives 3, so the reach is 5, and positions floor(centre)-5 to
        // ceil(centre)+5 are laid out, clamped to the item range.
        val reach = (if (spacing > 0) viewportWidth / spacing else 0) + 2
        val first = maxOf(0, floor(center).toInt() - reach)
        val last = minOf(itemCount - 1, ceil(center).toInt() + reach)
        // Adding views in descending distanceFactor order makes the nearest item the last child,
        // so it is drawn on top. The sort is stable, so equal factors keep ascending position
        // order.
        for (position in (first..last).sortedByDescending { distanceFactor(it - center) }) {
            val offset = position - center
            val child = recycler.getViewForPosition(position)
            addView(child)
            measureChildWithMargins(child, 0, 0)
            val childWidth = getDecoratedMeasuredWidth(child)
            val childHeight = getDecoratedMeasuredHeight(child)
            // At offset 0 the left edge is paddingLeft + (viewportWidth - childWidth) / 2; each
            // step of offset moves the item by one spacing.
            val left = paddingLeft + (viewportWidth - childWidth) / 2 + (offset * spacing * direction).roundToInt()
            val top = paddingTop + (getUsableHeight() - childHeight) / 2
            layoutDecoratedWithMargins(child, left, top, left + childWidth, top + childHeight)
            // Runs after layout, so the returned translation is added on top of the spaced
            // position.
            itemTransformer?.transform(child, offset, orientation)?.let {
                child.scaleX = it.scaleX
                child.scaleY = it.scaleY
                child.translationX = it.translationX
                child.translationY = it.translationY
            }
        }
        // Views from the previous pass that fill did not re-add are still in scrap and are
        // recycled here.
        removeAndRecycleScrap(recycler)
        // Rounds to the nearer item: centre 1.5 gives 2, 1.4 gives 1.
        setCurrentPosition(center.roundToInt())
    }

    private fun removeAndRecycleScrap(recycler: RecyclerView.Recycler) {
        // The list is copied first, because recycling a scrapped view removes it from the list
        // being iterated.
        recycler.scrapList.toList().forEach { recycler.recycleView(it.itemView) }
    }

    private fun setCurrentPosition(position: Int) {
        // Fires only on a change, so repeated passes at the same centre stay silent; the switch to
        // NO_POSITION for an empty adapter is reported too.
        if (position != currentPosition) {
            currentPosition = position
            onCenterChanged?.invoke(position)
        }
    }
}
