/*
 * A horizontal, non-reversed carousel layout manager whose distance factor is the absolute offset
 * and whose usable height excludes top and bottom padding.
 */
package com.xiaomi.gameboosterglobal.common.view

import android.support.v7.widget.LinearLayoutManager
import com.xiaomi.gameboosterglobal.common.view.carousel.CarouselLayoutManager
import kotlin.math.absoluteValue

class CarouselViewLayoutManager : CarouselLayoutManager(LinearLayoutManager.HORIZONTAL, false) {
    override fun distanceFactor(front: Float): Double {
        return front.absoluteValue.toDouble()
    }
    override fun getUsableHeight(): Int {
        return height - paddingBottom - paddingTop
    }
}
