/*
 * Lists boosted games from GameListSettingsViewModel and lets the user open one game's settings or
 * add more games. onActivityCreated builds the list and click handlers, subscribes to the view
 * model's games, then asks it to load. The observer switches between the loading, empty and list
 * states and keeps gameList in step with the adapter. A tapped game opens GameSettingsActivity in
 * portrait; otherwise it goes to the FragmentCallback set through attachNavigator. An OK result
 * with request code 0 triggers a reload.
 */
package com.xiaomi.gameboosterglobal.setting.ui

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.xiaomi.fragment.FragmentCallback
import com.xiaomi.gameboosterglobal.R
import com.xiaomi.gameboosterglobal.util.ViewUtils
import com.xiaomi.gameboosterglobal.base.BaseFragment
import com.xiaomi.gameboosterglobal.common.ui.NavigatorAware
import com.xiaomi.gameboosterglobal.common.storage.prefs.AppPrefs
import com.xiaomi.gameboosterglobal.common.storage.room.BoostedGame
import com.xiaomi.gameboosterglobal.common.view.LoadingView
import com.xiaomi.gameboosterglobal.gamesmanage.ui.GamesManageActivity
import com.xiaomi.gameboosterglobal.setting.adapter.GameListSettingsAdapter
import com.xiaomi.gameboosterglobal.setting.viewmodel.GameListSettingsViewModel

class SettingsAdvancedGameListFragment : BaseFragment(), NavigatorAware {

    private lateinit var viewModel: GameListSettingsViewModel
    private lateinit var adapter: GameListSettingsAdapter
    private var delegate: FragmentCallback? = null

    /**
     * The list the adapter last received; click positions index into it, so it must be updated
     * together with setNewData.
     */
    private var gameList = emptyList<BoostedGame>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_settings_advanced_game_list, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // initRecyclerView creates the lateinit adapter that the observer in initViewModel writes
        // to, so it has to run first.
        initRecyclerView()
        initViewModel()
        reloadGames()
    }

    private fun initRecyclerView() {
        // The screen starts in the loading state and stays there until the view model emits a
        // non-null list.
        showLoadingState()
        activity?.let { activity ->
            val recyclerView: RecyclerView = requireView().findViewById(R.id.recyclerView)
            recyclerView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
            adapter = GameListSettingsAdapter(activity, emptyList())
            adapter.setOnItemClickListener { _, _, position ->
                val game = gameList[position]
                if(AppPrefs.isOrientationPortrait()) {
                    GameSettingsActivity.launch(activity, game.pkg, game.name ?: "")
                } else {
                    // With no navigator attached, delegate is null and a tap in this orientation
                    // does nothing.
                    delegate?.apply {
                        onFragmentChanged(SettingsGameFragment.newInstance(game.pkg, game.name ?: ""))
                    }
                }
            }
            recyclerView.adapter = adapter
            val addGame: TextView = requireView().findViewById(R.id.addGame)
            ViewUtils.setOnClickListeners(
                listener = {
                    GamesManageActivity.startForResult(activity, this)
                },
                views = *arrayOf(addGame)
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (Activity.RESULT_OK == resultCode) {
            when (requestCode) {
                // Only request code 0 is handled; any other code, or a result other than OK,
                // leaves the list as it is.
                0 -> reloadGames()
            }
        }
    }

    private fun initViewModel() {
        viewModel = ViewModelProviders.of(this).get(GameListSettingsViewModel::class.java)
        viewModel.games.observe(this, Observer {
            // A null emission is ignored and keeps whatever state is showing.
            it?.let {
                if (it.isEmpty()) {
                    // On an empty list, gameList and the adapter keep their previous contents;
                    // only visibility changes, so the old rows stay hidden behind the empty
                    // layout.
                    showEmptyState()
                } else {
                    showListState()
                    gameList = it
                    adapter.setNewData(gameList)
                }
            }
        })
    }

    private fun reloadGames() {
        // When the fragment is not attached to an activity, no load is requested.
        activity?.apply {
            viewModel.loadGames(this)
        }
    }

    /**
     * Each of the three show*State methods makes exactly one of the list, the loading view and the
     * empty layout visible.
     */
    private fun showLoadingState() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
        requireView().findViewById<LoadingView>(R.id.loadingView).visibility = View.VISIBLE
        requireView().findViewById<View>(R.id.emptyGameListLayout).visibility = View.GONE

    }

    private fun showListState() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
        requireView().findViewById<LoadingView>(R.id.loadingView).visibility = View.GONE
        requireView().findViewById<View>(R.id.emptyGameListLayout).visibility = View.GONE
    }

    private fun showEmptyState() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
        requireView().findViewById<LoadingView>(R.id.loadingView).visibility = View.GONE
        requireView().findViewById<View>(R.id.emptyGameListLayout).visibility = View.VISIBLE
    }

    /**
     * Stores the callback used for navigation outside portrait; until this is called, delegate
     * stays null.
     */
    override fun attachNavigator(fragmentCallback: FragmentCallback) {
        delegate = fragmentCallback
    }
}
