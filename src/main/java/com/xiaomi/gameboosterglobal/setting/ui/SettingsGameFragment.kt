/*
 * Shows and edits one game's per-game settings: follow-hand tolerance, click sensitivity, edge
 * range and HDR level. onActivityCreated runs four steps in order: it reads the limits and builds
 * the game from the intent or arguments, wires the controls, observes the view model, and then
 * asks the view model for the stored game. Each stored game the view model emits replaces the
 * shared `game` field and is pushed into the controls by bindGame. Every control writes its change
 * into that same field and saves the whole game through GameManageHelper.updateGameSettingsInfo.
 */
package com.xiaomi.gameboosterglobal.setting.ui

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import com.xiaomi.fragment.FragmentCallback
import com.xiaomi.gameboosterglobal.R
import com.xiaomi.gameboosterglobal.base.BaseFragment
import com.xiaomi.gameboosterglobal.common.ui.NavigatorAware
import com.xiaomi.gameboosterglobal.common.storage.prefs.AppPrefs
import com.xiaomi.gameboosterglobal.common.storage.room.BoostedGame
import com.xiaomi.gameboosterglobal.common.view.FourSwitchSeekBar
import com.xiaomi.gameboosterglobal.common.view.FourSwitchSelector
import com.xiaomi.gameboosterglobal.gamesmanage.GameManageHelper
import com.xiaomi.gameboosterglobal.setting.viewmodel.GameSettingsViewModel
import com.xiaomi.gameboosterglobal.statistics.events.SettingsEvents
import com.xiaomi.gameboosterglobal.util.DisplayUtils
import com.xiaomi.gameboosterglobal.util.GameLog
import com.xiaomi.gameboosterglobal.util.GameSettingsDefaults
import com.xiaomi.gameboosterglobal.util.ViewUtils

/**
 * Serves both as a standalone page and as a fragment given arguments by newInstance; setupViews
 * picks the layout variant by whether arguments is null.
 */
class SettingsGameFragment : BaseFragment(), NavigatorAware {

    private lateinit var viewModel: GameSettingsViewModel
    private lateinit var restoreConfirmDialog: RestoreConfirmDialog
    private var navigator: FragmentCallback? = null

    /**
     * HDR fallback level used by bindGame when the game has no stored HDR value; nothing in this
     * class changes it from 0.
     */
    private var defaultHdrLevel = 0
    /**
     * These limits start at -1, and -1 is treated throughout as "no value": a missing max or
     * default disables the matching seek bar and makes bindGame fall back further.
     */
    private var followHandDefault = -1
    private var followHandMax = -1
    private var fingerUpThresholdDefault = -1
    private var clickSensitivityMax = -1
    private var edgeDefault = -1

    /**
     * Shared by every listener and replaced wholesale by observeGame and clearSettings; listeners
     * always read the current instance through the field.
     */
    private lateinit var game: BoostedGame

    companion object {

        private val TAG = SettingsGameFragment::class.java.simpleName

        /**
         * Creates a fragment for the game with the given package and name.
         */
        fun newInstance(pkg: String, name: String): SettingsGameFragment {
            // The argument keys match the intent extras read in initDefaults, so either source can
            // supply the game.
            val fragment = SettingsGameFragment()
            val args = Bundle()
            args.putString("gamePkg", pkg)
            args.putString("gameName", name)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_settings_game, container, false)
    }

    /**
     * The order matters: setupViews reads game.name and loadGameInfo reads game.pkg, both set in
     * initDefaults, and the observer is registered before the query so the result is not missed.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initDefaults()
        setupViews()
        observeGame()
        loadGameInfo()
    }

    private fun initDefaults() {
        followHandDefault = GameSettingsDefaults.getDefaultValue(GameSettingsDefaults.followHandToleranceKey())
        followHandMax = GameSettingsDefaults.getMaxValue(GameSettingsDefaults.followHandToleranceKey())
        fingerUpThresholdDefault = GameSettingsDefaults.getDefaultValue(GameSettingsDefaults.fingerUpThresholdKey())
        // The click-sensitivity maximum is taken from the finger-up threshold key, the same key
        // that gives its default.
        clickSensitivityMax = GameSettingsDefaults.getMaxValue(GameSettingsDefaults.fingerUpThresholdKey())
        edgeDefault = GameSettingsDefaults.getDefaultValue(GameSettingsDefaults.edgeRangeKey())
        GameLog.logDebug(TAG, "default values: followHandToleranceDefaultValue = $followHandDefault, fingerUpThresholdDefaultValue = $fingerUpThresholdDefault, edgeDefaultValue = $edgeDefault")

        viewModel = ViewModelProviders.of(this).get(GameSettingsViewModel::class.java)

        // Intent extras win over fragment arguments for both package and name; `game` is only
        // assigned when the activity and its intent are present.
        activity?.run {
            intent?.run {
                game = BoostedGame(getStringExtra("gamePkg") ?: arguments?.getString("gamePkg") ?: "",
                        name = getStringExtra("gameName") ?: arguments?.getString("gameName") ?: "")
            }
        }
    }

    private fun setupViews() {
        activity?.run {
            // Null arguments mean the standalone page: the fragment action bar is hidden. With
            // arguments, the action bar shows the game name and the back button calls the
            // navigator.
            when(arguments) {
                null -> {
                    view?.findViewById<RelativeLayout>(R.id.fragmentActionbar)?.visibility = View.GONE
                    if (!AppPrefs.isOrientationPortrait()) {
                        view?.findViewById<LinearLayout>(R.id.contentContainer)?.apply {
                            (DisplayUtils.getRealScreenWidth(this@run) * 0.15F).toInt().let { sidePadding ->
                                setPaddingRelative(sidePadding, paddingTop, sidePadding, paddingBottom)
                            }
                        }
                    }
                }
                else -> {
                    view?.findViewById<TextView>(R.id.actionBarTitle)?.text = game.name
                    view?.findViewById<ImageView>(R.id.backBtn)?.apply {
                        // navigator stays null until attachNavigator is called, so earlier back
                        // clicks do nothing.
                        ViewUtils.setOnClickListeners({ navigator?.onRefresh() }, this)
                    }
                }
            }
            // The seek bar is enabled only when both the max and the default are known; otherwise
            // it keeps its layout max and is disabled.
            if (followHandMax != -1 && followHandDefault != -1) {
                view?.findViewById<SeekBar>(R.id.followHandSeekBar)?.setMax(followHandMax)
            } else {
                view?.findViewById<SeekBar>(R.id.followHandSeekBar)?.isEnabled = false
            }
            view?.findViewById<SeekBar>(R.id.followHandSeekBar)!!.setOnSeekBarChangeListener(object: SeekBar.OnSeekBarChangeListener {
                // Each progress change, including one set from code in bindGame, is copied into
                // the game. Saving and reporting wait for the touch to end, so dragging does not
                // write on every step.
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    game.followHand = progress
                }
                override fun onStartTrackingTouch(seekBar: SeekBar?) { }
                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    SettingsEvents.reportAdvanceTouchModified()
                    GameManageHelper.updateGameSettingsInfo(this@run, game)
                }
            })
            if (clickSensitivityMax != -1 && fingerUpThresholdDefault != -1) {
                view?.findViewById<SeekBar>(R.id.clickSensitivitySeekBar)!!.setMax(clickSensitivityMax)
            } else {
                view?.findViewById<SeekBar>(R.id.clickSensitivitySeekBar)!!.isEnabled = false
            }
            view?.findViewById<SeekBar>(R.id.clickSensitivitySeekBar)!!.setOnSeekBarChangeListener(object: SeekBar.OnSeekBarChangeListener {
                override fun onStartTrackingTouch(seekBar: SeekBar?) { }
                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    SettingsEvents.reportAdvanceTouchModified()
                    GameManageHelper.updateGameSettingsInfo(this@run, game)
                }
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    game.sensitivity = progress
                }
            })

            // One listener drives both the edge seek bar and the edge selector, so either control
            // stores levels 0 to 3 in game.edge, swaps the preview image, saves the game and
            // reports a touch change.
            val listener = object: FourSwitchSeekBar.SeekLevelListener {
                override fun onFirstLevel() {
                    game.edge = 0
                    view?.findViewById<ImageView>(R.id.edgeRangeImg)!!.setImageResource(R.drawable.gbg_game_settings_edge_range_0)
                    GameManageHelper.updateGameSettingsInfo(this@run, game)
                    SettingsEvents.reportAdvanceTouchModified()
                }
                override fun onSecondLevel() {
                    game.edge = 1
                    view?.findViewById<ImageView>(R.id.edgeRangeImg)!!.setImageResource(R.drawable.gbg_game_settings_edge_range_s)
                    GameManageHelper.updateGameSettingsInfo(this@run, game)
                    SettingsEvents.reportAdvanceTouchModified()
                }
                override fun onThirdLevel() {
                    game.edge = 2
                    view?.findViewById<ImageView>(R.id.edgeRangeImg)!!.setImageResource(R.drawable.gbg_game_settings_edge_range_m)
                    GameManageHelper.updateGameSettingsInfo(this@run, game)
                    SettingsEvents.reportAdvanceTouchModified()
                }
                override fun onFourthLevel() {
                    game.edge = 3
                    view?.findViewById<ImageView>(R.id.edgeRangeImg)!!.setImageResource(R.drawable.gbg_game_settings_edge_range_l)
                    GameManageHelper.updateGameSettingsInfo(this@run, game)
                    SettingsEvents.reportAdvanceTouchModified()
                }
            }
            view?.findViewById<FourSwitchSeekBar>(R.id.edgeSwitchSeekBar)?.setTextResArray(R.array.RangeSwitchSeekBarTextArray)
            view?.findViewById<FourSwitchSeekBar>(R.id.edgeSwitchSeekBar)?.setSeekTouchListener(listener)

            view?.findViewById<FourSwitchSelector>(R.id.edgeSwitchSelector)?.setTextResArray(R.array.RangeSwitchSeekBarTextArray)
            view?.findViewById<FourSwitchSelector>(R.id.edgeSwitchSelector)?.setSeekTouchListener(listener)

            // Same pattern as the edge listener, but for game.hdr. Levels 0 to 3 map to the
            // level_1 to level_4 images, and a display change is reported instead of a touch
            // change.
            val hdrListener = object: FourSwitchSeekBar.SeekLevelListener {
                override fun onFirstLevel() {
                    game.hdr = 0
                    view?.findViewById<ImageView>(R.id.hdrImg)!!.setImageResource(R.drawable.gbg_game_settings_hdr_level_1)
                    GameManageHelper.updateGameSettingsInfo(this@run, game)
                    SettingsEvents.reportAdvanceDisplayModified()
                }
                override fun onSecondLevel() {
                    game.hdr = 1
                    view?.findViewById<ImageView>(R.id.hdrImg)!!.setImageResource(R.drawable.gbg_game_settings_hdr_level_2)
                    GameManageHelper.updateGameSettingsInfo(this@run, game)
                    SettingsEvents.reportAdvanceDisplayModified()
                }
                override fun onThirdLevel() {
                    game.hdr = 2
                    view?.findViewById<ImageView>(R.id.hdrImg)!!.setImageResource(R.drawable.gbg_game_settings_hdr_level_3)
                    GameManageHelper.updateGameSettingsInfo(this@run, game)
                    SettingsEvents.reportAdvanceDisplayModified()
                }
                override fun onFourthLevel() {
                    game.hdr = 3
                    view?.findViewById<ImageView>(R.id.hdrImg)!!.setImageResource(R.drawable.gbg_game_settings_hdr_level_4)
                    GameManageHelper.updateGameSettingsInfo(this@run, game)
                    SettingsEvents.reportAdvanceDisplayModified()
                }
            }
            view?.findViewById<FourSwitchSeekBar>(R.id.hdrSwitchSeekBar)?.setTextResArray(R.array.hdrSeekBarTextArray)
            view?.findViewById<FourSwitchSeekBar>(R.id.hdrSwitchSeekBar)?.setSeekTouchListener(hdrListener)
            view?.findViewById<FourSwitchSelector>(R.id.hdrSwitchSelector)?.setTextResArray(R.array.hdrSeekBarTextArray)
            view?.findViewById<FourSwitchSelector>(R.id.hdrSwitchSelector)?.setSeekTouchListener(hdrListener)

            // Confirming the dialog runs clearSettings; closeSettings relies on this field being
            // set here.
            restoreConfirmDialog = RestoreConfirmDialog(this).apply {
                setConfirmAction(this@SettingsGameFragment::clearSettings)
            }
            view?.findViewById<TextView>(R.id.restore)!!.apply {
                ViewUtils.setOnClickListeners({ restoreConfirmDialog.show() }, this)
            }
        }
    }

    private fun observeGame() {
        // Null emissions are ignored. A non-null game replaces the field before binding, so the
        // seek bar listeners fired by bindGame write into the new instance.
        viewModel.gameInfo.observe(this, Observer { it?.run {
            game = this
            bindGame(this)
        }})
    }

    /**
     * The parameter shadows the field of the same name. Each value falls back from the game's own
     * value to the known default and then to 0, skipping any -1.
     */
    private fun bindGame(game: BoostedGame) {

        // For example, followHand = -1 with followHandDefault = 7 gives progress 7, and both being
        // -1 gives 0.
        view?.findViewById<SeekBar>(R.id.followHandSeekBar)!!.progress =
                game.followHand.takeIf { it != -1 } ?:
                followHandDefault.takeIf { it != -1 } ?: 0

        view?.findViewById<SeekBar>(R.id.clickSensitivitySeekBar)!!.progress =
                game.sensitivity.takeIf { it != -1 } ?:
                fingerUpThresholdDefault.takeIf { it != -1 } ?: 0

        // Edge uses the same fallback chain. The level sets the image and both edge controls so
        // they stay in step.
        val level = if (game.edge != -1) game.edge else if (edgeDefault != -1) edgeDefault else 0
        view?.findViewById<ImageView>(R.id.edgeRangeImg)!!.setImageResource(edgeRangeDrawable(level))
        view?.findViewById<FourSwitchSeekBar>(R.id.edgeSwitchSeekBar)?.setLevel(level)
        view?.findViewById<FourSwitchSelector>(R.id.edgeSwitchSelector)?.setLevel(level)

        // HDR has no looked-up default, so a -1 value falls straight to defaultHdrLevel.
        val hdr = if (game.hdr != -1) game.hdr else defaultHdrLevel
        view?.findViewById<ImageView>(R.id.hdrImg)!!.setImageResource(hdrDrawable(hdr))
        view?.findViewById<FourSwitchSelector>(R.id.hdrSwitchSelector)?.setLevel(hdr)
        view?.findViewById<FourSwitchSeekBar>(R.id.hdrSwitchSeekBar)?.setLevel(hdr)
    }

    private fun loadGameInfo() {
        activity?.run {
            // The query is keyed only by package; its result arrives through the gameInfo observer
            // set up in observeGame.
            viewModel.queryGameInfo(this, game.pkg)
        }
    }

    /**
     * Dismisses the restore dialog first if it is up, then finishes the hosting activity. It needs
     * setupViews to have created the dialog.
     */
    fun closeSettings() {
        if (restoreConfirmDialog.isShowing) restoreConfirmDialog.dismiss()
        activity?.finish()
    }

    private fun clearSettings() {
        SettingsEvents.reportAdvanceRestore()
        // Only pkg, isNewAdded and lastPlayAt carry over. Every other field takes the
        // constructor's default, is rebound to the controls and is written to the game's row.
        game = BoostedGame(game.pkg, game.isNewAdded, game.lastPlayAt)
        // Binding before saving makes the controls show the fallback values; the seek bars also
        // copy those values back into the new game via onProgressChanged before it is written.
        bindGame(game)
        activity?.run {
            GameManageHelper.updateGameSettingsInfo(this, game)
            Toast.makeText(this, R.string.gbg_game_settings_restore_toast, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Stores the callback used by the back button in the fragment action bar.
     */
    override fun attachNavigator(delegate: FragmentCallback) {
        navigator = delegate
    }

    /**
     * Maps edge levels 0, 1 and 2 to their images; 3 and any other value get the largest-range
     * image.
     */
    private fun edgeRangeDrawable(level: Int): Int {
        return when(level) {
            0 -> R.drawable.gbg_game_settings_edge_range_0
            1 -> R.drawable.gbg_game_settings_edge_range_s
            2 -> R.drawable.gbg_game_settings_edge_range_m
            else -> R.drawable.gbg_game_settings_edge_range_l
        }
    }

    /**
     * Maps HDR levels 0, 1 and 2 to the level_1 to level_3 images; 3 and any other value get
     * level_4.
     */
    private fun hdrDrawable(level: Int): Int {
        return when(level) {
            0 -> R.drawable.gbg_game_settings_hdr_level_1
            1 -> R.drawable.gbg_game_settings_hdr_level_2
            2 -> R.drawable.gbg_game_settings_hdr_level_3
            else -> R.drawable.gbg_game_settings_hdr_level_4
        }
    }
}
