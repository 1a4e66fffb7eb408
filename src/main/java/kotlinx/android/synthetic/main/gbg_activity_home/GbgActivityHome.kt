/*
 * Non-null typed getters for an activity's views, found by id in its window on every read.
 */
package kotlinx.android.synthetic.main.gbg_activity_home

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.VideoView
import com.xiaomi.gameboosterglobal.R
import com.xiaomi.gameboosterglobal.common.view.HardwareInfoView
import com.xiaomi.gameboosterglobal.home.view.BoostedGamesContainer

/**
 * The views of layout gbg_activity_home that HomeActivity reads, found by id.
 */
val Activity.root: View get() = findViewById(R.id.root)
/**
 * A read throws instead of returning null when the id is missing, so call these only once this
 * layout is the content view.
 */
val Activity.settingsBtn: ImageView get() = findViewById(R.id.settingsBtn)
val Activity.orientationBtn: ImageView get() = findViewById(R.id.orientationBtn)
val Activity.displayBtn: ImageView get() = findViewById(R.id.displayBtn)
val Activity.displayBtnBadge: View get() = findViewById(R.id.displayBtnBadge)
/**
 * The custom view types come back as declared, because findViewById infers them from the property
 * type.
 */
val Activity.boostedGamesContainer: BoostedGamesContainer get() = findViewById(R.id.boostedGamesContainer)
val Activity.hardwareInfoView: HardwareInfoView get() = findViewById(R.id.hardwareInfoView)
val Activity.videoView: VideoView get() = findViewById(R.id.videoView)
val Activity.darkView: View get() = findViewById(R.id.darkView)
