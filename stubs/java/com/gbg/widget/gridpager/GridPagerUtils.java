// Stand-in for the grid pager library's GridPagerUtils (not served by any registry).
package com.gbg.widget.gridpager;

import com.gbg.widget.gridpager.transform.GridDataTransform;

import java.util.List;

public final class GridPagerUtils {

    private GridPagerUtils() {
    }

    /** The data reordered by the transform, with nulls in the empty slots of the last page. */
    public static <T> List<T> transform(GridDataTransform<T> transform, List<T> data) {
        return transform.transform(data);
    }
}
