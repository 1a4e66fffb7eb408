/*
 * Feeds seven items, the add tile and six games, through GridPagerUtils.transform with a two-row,
 * three-column GridDataTransform and checks the order of what comes out. Each null slot it returns
 * is mapped to an isEmpty GridGameItem, so every item can be labelled by its itemType.
 */
package com.xiaomi.gameboosterglobal.home.view

import com.gbg.widget.gridpager.GridPagerUtils
import com.gbg.widget.gridpager.transform.GridDataTransform
import com.xiaomi.gameboosterglobal.common.storage.room.BoostedGame
import com.xiaomi.gameboosterglobal.home.model.GridGameItem
import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * The grid list as BoostedGamesContainer builds it: the add tile first, then the games, reordered
 * page by page for a horizontal grid, with the empty slots of the last page as fillers.
 */
class GridPageTransformTest {

    @Test
    fun pagesReadRowByRowAndTheLastIsFilled() {
        val items = ArrayList<GridGameItem>()
        (1..6).mapTo(items) { GridGameItem(BoostedGame("game$it")) }
        items.add(0, GridGameItem())

        // 2 rows of 3: page one is add, game1, game2 / game3, game4, game5; page two holds game6.
        val list = GridPagerUtils.transform(GridDataTransform<GridGameItem>(2, 3), items)
                .map { it ?: GridGameItem(isEmpty = true) }

        // Each page comes out column by column, top cell then bottom, so add and game3 lead. Page
        // two holds only game6 and pads its five free slots, which gives twelve entries for seven
        // items.
        assertEquals(listOf("add", "game3", "game1", "game4", "game2", "game5",
                "game6", "filler", "filler", "filler", "filler", "filler"),
                list.map {
                    when (it.itemType) {
                        1 -> "add"
                        2 -> "filler"
                        else -> it.gameInfo!!.pkg
                    }
                })
    }
}
