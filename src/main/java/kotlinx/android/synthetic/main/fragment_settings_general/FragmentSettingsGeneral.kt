package kotlinx.android.synthetic.main.fragment_settings_general

import android.support.v4.app.Fragment
import android.view.ViewGroup
import com.xiaomi.gameboosterglobal.R
import com.xiaomi.gameboosterglobal.common.view.SettingsSlideButton

/**
 * Stand-in for the kotlinx.android.synthetic accessors: the views of layout
 * fragment_settings_general that SettingsGeneralFragment reads, found by id in the fragment's view.
 * As with the accessors, each is null while the fragment has no view, and its type is a platform
 * type, so callers use it directly or with ?.
 */
val Fragment.gameModeSetting get() = ViewGroup::class.java.cast(view?.findViewById(R.id.gameModeSetting))
val Fragment.gameModeSlideBtn get() = SettingsSlideButton::class.java.cast(view?.findViewById(R.id.gameModeSlideBtn))
