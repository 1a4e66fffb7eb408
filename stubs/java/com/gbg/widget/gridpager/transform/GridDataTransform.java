// Stand-in for the grid pager library's GridDataTransform (not served by any registry): the page
// shape, rows by columns, and the reordering of a list for a horizontal grid of such pages.
package com.gbg.widget.gridpager.transform;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GridDataTransform<T> {

    private final int rows;
    private final int columns;

    public GridDataTransform(int rows, int columns) {
        this.rows = rows;
        this.columns = columns;
    }

    /**
     * A horizontal GridLayoutManager fills each column top to bottom. The result puts the items
     * so that each page reads row by row in the given order, e.g. with 2 rows and 3 columns
     * [0, 1, 2, 3, 4, 5] becomes [0, 3, 1, 4, 2, 5]; the last page is filled up with nulls.
     */
    public List<T> transform(List<T> data) {
        int pageSize = rows * columns;
        int pages = (data.size() + pageSize - 1) / pageSize;
        List<T> result = new ArrayList<>(Collections.<T>nCopies(pages * pageSize, null));
        for (int i = 0; i < data.size(); i++) {
            int inPage = i % pageSize;
            int row = inPage / columns;
            int column = inPage % columns;
            result.set(i - inPage + column * rows + row, data.get(i));
        }
        return result;
    }
}
