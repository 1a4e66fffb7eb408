/*
 * Typed getters that look up an id from the receiver view down through its descendants, searching
 * again on each read.
 */
package kotlinx.android.synthetic.main.gbg_boosted_games_container.view

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.gbg.widget.gridpager.GridPagerIndicator
import com.xiaomi.gameboosterglobal.R
import com.xiaomi.gameboosterglobal.common.view.BannerCardView

/**
 * The views of layout gbg_boosted_games_container that BoostedGamesContainer reads, found by id
 * under the receiver. Those it only reads null-safely are nullable.
 */
val View.noGameLayout: View get() = findViewById(R.id.noGameLayout)
/**
 * The non-null getters throw when the id is not under the receiver; the nullable card,
 * playTouchArea and gridIndicator return null instead.
 */
val View.gameListLayout: View get() = findViewById(R.id.gameListLayout)
val View.gridGameListLayout: View get() = findViewById(R.id.gridGameListLayout)
val View.card: BannerCardView? get() = findViewById(R.id.card)
val View.picker: RecyclerView get() = findViewById(R.id.picker)
val View.selectedBg: View get() = findViewById(R.id.selectedBg)
val View.bottomDecorStart: View get() = findViewById(R.id.bottomDecorStart)
val View.bottomDecorEnd: View get() = findViewById(R.id.bottomDecorEnd)
val View.homePickerDecorTopStart: View get() = findViewById(R.id.homePickerDecorTopStart)
val View.homePickerDecorTopEnd: View get() = findViewById(R.id.homePickerDecorTopEnd)
val View.homePickerDecorBottomStart: View get() = findViewById(R.id.homePickerDecorBottomStart)
val View.homePickerDecorBottomEnd: View get() = findViewById(R.id.homePickerDecorBottomEnd)
/**
 * The receiver can be any View, so calling a getter on a child searches only that child's subtree
 * and misses views elsewhere in the container.
 */
val View.play: TextView get() = findViewById(R.id.play)
val View.playTouchArea: View? get() = findViewById(R.id.playTouchArea)
/**
 * A property called name applies to every View wherever this package is imported, so a View-typed
 * value's .name resolves here.
 */
val View.name: TextView get() = findViewById(R.id.name)
val View.newAddIcon: View get() = findViewById(R.id.newAddIcon)
val View.gridPicker: RecyclerView get() = findViewById(R.id.gridPicker)
val View.gridIndicator: GridPagerIndicator? get() = findViewById(R.id.gridIndicator)
