/*
 * Six typed getters over a fragment's view tree, three ViewGroups and three SettingsSlideButtons,
 * each running findViewById on the current view.
 */
package kotlinx.android.synthetic.main.fragment_settings_dnd_detail

import android.support.v4.app.Fragment
import android.view.ViewGroup
import com.xiaomi.gameboosterglobal.R
import com.xiaomi.gameboosterglobal.common.view.SettingsSlideButton

/**
 * Stand-in for the kotlinx.android.synthetic accessors: the views of layout
 * fragment_settings_dnd_detail that SettingsDndDetailFragment reads, found by id in the fragment's
 * view. As with the accessors, each is null while the fragment has no view, and its type is a
 * platform type, so callers use it directly or with ?.
 */
val Fragment.handsFreeCallsSetting get() = ViewGroup::class.java.cast(view?.findViewById(R.id.handsFreeCallsSetting))
/**
 * Class.cast returns null for null and throws ClassCastException when the view under the id is not
 * a SettingsSlideButton.
 */
val Fragment.handsFreeCallsSlideBtn get() = SettingsSlideButton::class.java.cast(view?.findViewById(R.id.handsFreeCallsSlideBtn))
val Fragment.displayOptimizationSetting get() = ViewGroup::class.java.cast(view?.findViewById(R.id.displayOptimizationSetting))
/**
 * No result is cached: every read walks the tree again, so a caller touching one view repeatedly
 * can hold it in a local.
 */
val Fragment.displayOptimizationSlideBtn get() = SettingsSlideButton::class.java.cast(view?.findViewById(R.id.displayOptimizationSlideBtn))
val Fragment.antiMistakeTouchSetting get() = ViewGroup::class.java.cast(view?.findViewById(R.id.antiMistakeTouchSetting))
val Fragment.antiMistakeTouchSlideBtn get() = SettingsSlideButton::class.java.cast(view?.findViewById(R.id.antiMistakeTouchSlideBtn))
