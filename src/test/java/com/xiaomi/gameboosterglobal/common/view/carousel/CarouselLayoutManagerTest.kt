/*
 * Puts a CarouselViewLayoutManager on a RecyclerView of five 100 by 100 items inside a 300 by 200
 * frame, centred on item 2. A CenterItemClickHelper records the views reported as centre clicks.
 * One test checks that a tap on the centred item is reported, while a tap on another item scrolls
 * that item to the centre instead. The other checks that getItemSpace gives the scroll back to the
 * nearest item.
 */
package com.xiaomi.gameboosterglobal.common.view.carousel

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.xiaomi.gameboosterglobal.common.view.CarouselViewLayoutManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CarouselLayoutManagerTest {

    private lateinit var recyclerView: RecyclerView
    private val manager = CarouselViewLayoutManager()
    private val clicked = ArrayList<View>()

    @Before
    fun setUp() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        recyclerView = RecyclerView(activity)
        recyclerView.layoutManager = manager
        recyclerView.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = 5

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                    object : RecyclerView.ViewHolder(View(parent.context).apply {
                        layoutParams = RecyclerView.LayoutParams(100, 100)
                    }) {}

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            }
        }
        CenterItemClickHelper(object : CenterItemClickHelper.OnCenterItemClickListener {
            override fun onCenterItemClick(recyclerView: RecyclerView, carouselLayoutManager: CarouselLayoutManager, v: View) {
                clicked.add(v)
            }
        }, recyclerView, manager)
        // A 300 wide parent with 100 wide items puts a centred item's left at (300 − 100) / 2 =
        // 100.
        activity.setContentView(recyclerView, FrameLayout.LayoutParams(300, 200))
        // Scrolling before the looper runs lets the first layout already place item 2 in the
        // centre.
        manager.scrollToPosition(2)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun childAt(position: Int) = recyclerView.layoutManager!!.findViewByPosition(position)!!

    @Test
    fun tapOnCentredItemIsReportedAndTapOnAnotherCentresIt() {
        assertEquals(2, manager.currentPosition)
        // The centred item stands in the middle and is drawn over its neighbours.
        assertEquals(100, childAt(2).left)
        // Children are drawn in order, so the centred item being the last child puts it on top.
        assertSame(childAt(2), recyclerView.getChildAt(recyclerView.childCount - 1))

        childAt(2).performClick()
        assertEquals(listOf(childAt(2)), clicked)

        childAt(3).performClick()
        // The scroll to item 3 is animated, and two seconds of looper time let it settle before
        // the position and left are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // Still one, because the tap on item 3 centres it and is not reported as a centre click.
        assertEquals(1, clicked.size)
        assertEquals(3, manager.currentPosition)
        assertEquals(100, childAt(3).left)
    }

    @Test
    fun itemSpaceLeadsBackToTheNearestItem() {
        // Item 3 is centred after a scroll of 100, so 130 overshoots by 30. Item 3 is still
        // nearest, and getItemSpace gives −30 to go back.
        recyclerView.scrollBy(130, 0)
        assertEquals(3, manager.currentPosition)
        assertEquals(-30, manager.getItemSpace())

        // Scrolling by the returned space lands exactly on item 3, after which no space is left.
        recyclerView.scrollBy(manager.getItemSpace(), 0)
        assertEquals(0, manager.getItemSpace())
        assertEquals(100, childAt(3).left)
    }
}
