/*
 * Two ViewGroup getters over a fragment's view tree, found by id.
 */
package kotlinx.android.synthetic.main.fragment_settings_experience

import android.support.v4.app.Fragment
import android.view.ViewGroup
import com.xiaomi.gameboosterglobal.R

/**
 * Stand-in for the kotlinx.android.synthetic accessors: the views of layout
 * fragment_settings_experience that SettingsExperienceFragment reads, found by id in the fragment's
 * view. As with the accessors, each is null while the fragment has no view, and its type is a
 * platform type, so callers use it directly or with ?.
 */
val Fragment.whiteListSetting get() = ViewGroup::class.java.cast(view?.findViewById(R.id.whiteListSetting))
/**
 * Like whiteListSetting, it searches afresh on each read, and Class.cast throws when the id holds
 * something other than a ViewGroup.
 */
val Fragment.optimizationSettings get() = ViewGroup::class.java.cast(view?.findViewById(R.id.optimizationSettings))
