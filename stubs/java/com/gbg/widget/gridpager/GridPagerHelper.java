// Stand-in for the grid pager library's GridPagerHelper (not served by any registry): a SnapHelper
// that lets a horizontal GridLayoutManager scroll by whole pages of rows by columns items.
package com.gbg.widget.gridpager;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.view.View;

public class GridPagerHelper extends SnapHelper {

    private int row = 1;
    private int column = 1;

    public GridPagerHelper setRow(int row) {
        this.row = row;
        return this;
    }

    public GridPagerHelper setColumn(int column) {
        this.column = column;
        return this;
    }

    private int pageSize() {
        return row * column;
    }

    /** The left edge of the page that holds the child, on screen (it may be off to the left). */
    private int pageStart(RecyclerView.LayoutManager lm, View child) {
        int columnInPage = lm.getPosition(child) % pageSize() / row;
        return lm.getDecoratedLeft(child) - columnInPage * lm.getDecoratedMeasuredWidth(child);
    }

    private int pageWidth(RecyclerView.LayoutManager lm, View child) {
        return column * lm.getDecoratedMeasuredWidth(child);
    }

    /** How far the list is scrolled from the start of page 0, in pixels, read off the child. */
    private int scrolled(RecyclerView.LayoutManager lm, View child) {
        int page = lm.getPosition(child) / pageSize();
        return page * pageWidth(lm, child) + lm.getPaddingLeft() - pageStart(lm, child);
    }

    /** Any laid out child of a horizontal list with measured columns, or null. */
    private View firstChild(RecyclerView.LayoutManager lm) {
        View child = lm.getChildCount() > 0 ? lm.getChildAt(0) : null;
        boolean usable = child != null && lm.canScrollHorizontally() && pageWidth(lm, child) > 0;
        return usable ? child : null;
    }

    @Override
    public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager lm, View targetView) {
        int[] out = new int[2];
        if (lm.canScrollHorizontally()) {
            out[0] = pageStart(lm, targetView) - lm.getPaddingLeft();
        }
        return out;
    }

    /** A child of the page that covers most of the list, to be aligned with its start. */
    @Override
    public View findSnapView(RecyclerView.LayoutManager lm) {
        View first = firstChild(lm);
        if (first == null) {
            return null;
        }
        int pageWidth = pageWidth(lm, first);
        int nearest = Math.floorDiv(scrolled(lm, first) + pageWidth / 2, pageWidth);
        for (int i = 0; i < lm.getChildCount(); i++) {
            View child = lm.getChildAt(i);
            if (lm.getPosition(child) / pageSize() == nearest) {
                return child;
            }
        }
        return first;
    }

    /** A fling goes on to the next page, or back to the previous one, from where the list is. */
    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager lm, int velocityX, int velocityY) {
        View first = firstChild(lm);
        if (first == null || velocityX == 0) {
            return RecyclerView.NO_POSITION;
        }
        int pageWidth = pageWidth(lm, first);
        int scrolled = scrolled(lm, first);
        int page = Math.floorDiv(scrolled, pageWidth);
        if (velocityX > 0) {
            page++;
        } else if (Math.floorMod(scrolled, pageWidth) == 0) {
            page--;
        }
        int lastPage = (lm.getItemCount() - 1) / pageSize();
        return Math.max(0, Math.min(page, lastPage)) * pageSize();
    }
}
