// Stand-in for the grid pager library's GridPagerIndicator (not served by any registry): a row of
// dots, one per page of a paged horizontal grid, with the current page's dot drawn opaque.
package com.gbg.widget.gridpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class GridPagerIndicator extends View {

    private static final int CURRENT_COLOR = 0xFFFFFFFF;
    private static final int OTHER_COLOR = 0x66FFFFFF;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RecyclerView recyclerView;
    private int pageColumn = 1;
    private int pageCount;
    private int currentPage;

    public GridPagerIndicator(Context context) {
        this(context, null);
    }

    public GridPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    refresh();
                }
            }
        });
        refresh();
    }

    public void setPageColumn(int pageColumn) {
        this.pageColumn = pageColumn;
        refresh();
    }

    /** Counts the pages again and finds the one the list rests on. */
    public void refresh() {
        if (recyclerView == null || !(recyclerView.getLayoutManager() instanceof GridLayoutManager)
                || recyclerView.getAdapter() == null) {
            return;
        }
        GridLayoutManager lm = (GridLayoutManager) recyclerView.getLayoutManager();
        int pageSize = lm.getSpanCount() * pageColumn;
        pageCount = (recyclerView.getAdapter().getItemCount() + pageSize - 1) / pageSize;
        int position = lm.findFirstCompletelyVisibleItemPosition();
        if (position == RecyclerView.NO_POSITION) {
            position = lm.findFirstVisibleItemPosition();
        }
        currentPage = Math.max(0, Math.min(position / pageSize, pageCount - 1));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Dots of at most 6dp across, a dot apart, centred in the view.
        float radius = Math.min(getHeight() / 2f, 3 * getResources().getDisplayMetrics().density);
        float step = radius * 4;
        float x = (getWidth() - step * (pageCount - 1)) / 2f;
        float y = getHeight() / 2f;
        for (int page = 0; page < pageCount; page++) {
            paint.setColor(page == currentPage ? CURRENT_COLOR : OTHER_COLOR);
            canvas.drawCircle(x + step * page, y, radius, paint);
        }
    }
}
