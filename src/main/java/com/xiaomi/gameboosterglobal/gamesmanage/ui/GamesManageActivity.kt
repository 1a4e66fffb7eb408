/*
 * Screen where the user chooses which games are boosted and which are removed. onCreate runs its
 * setup in order: view model, adapter and grid, buttons, observers, then the data request; the
 * adapter must exist before the data observer fires, because that observer notifies it. gameItems
 * is shared by the adapter and the span lookup. Selection deltas from the adapter update
 * selectedCount and are pushed to the view model, whose selectedNumber drives the title. Saving
 * sorts the game rows into games to add and games to blacklist, hands both lists to
 * GameManageHelper, closes the screen, and reports statistics on a background dispatcher.
 */
package com.xiaomi.gameboosterglobal.gamesmanage.ui

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.xiaomi.gameboosterglobal.R
import com.xiaomi.gameboosterglobal.base.BaseFragment
import com.xiaomi.gameboosterglobal.common.app.GameApp
import com.xiaomi.gameboosterglobal.common.storage.prefs.AppPrefs
import com.xiaomi.gameboosterglobal.common.storage.room.BoostedGame
import com.xiaomi.gameboosterglobal.common.swipeback.BaseSwipeBackActivity
import com.xiaomi.gameboosterglobal.gamesmanage.GamesManageItem
import com.xiaomi.gameboosterglobal.gamesmanage.GameManageHelper
import com.xiaomi.gameboosterglobal.gamesmanage.adapter.GamesManageAdapter
import com.xiaomi.gameboosterglobal.gamesmanage.viewmodel.GamesManageViewModel
import com.xiaomi.gameboosterglobal.statistics.events.GameListEvents
import com.xiaomi.gameboosterglobal.statistics.events.MainEvents
import com.xiaomi.gameboosterglobal.util.ViewUtils
import kotlinx.android.synthetic.main.gbg_activity_game_list_manage.*
import kotlinx.coroutines.launch

class GamesManageActivity : BaseSwipeBackActivity() {

    private lateinit var viewModel: GamesManageViewModel
    private lateinit var gamesManageAdapter: GamesManageAdapter
    /**
     * Running total built from the adapter deltas. It is also overwritten whenever the view model
     * emits selectedNumber, so the two values stay equal.
     */
    private var selectedCount = 0
    /**
     * This is the same list instance the adapter was given. It is only ever cleared and refilled,
     * never replaced, so the adapter and the span lookup always read the current rows.
     */
    private val gameItems: MutableList<GamesManageItem> = ArrayList()

    val isSwipeBackEnabled: Boolean
        get() = true

    override fun setupContentView() {
        setContentView(R.layout.gbg_activity_game_list_manage)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initViewModel()
        setupRecyclerView()
        setupClickListeners()
        observeData()
        loadGameData()
    }

    override fun onResume() {
        super.onResume()
        // The exposure report is sent on a background dispatcher every time the screen resumes,
        // not only on first creation.
        launch(GameApp.multiThreadDispatcherLazy) {
            MainEvents.reportAddGameExposure(AppPrefs.isOrientationPortrait(), GameApp.isFirstLaunch)
        }
    }

    private fun initViewModel() {
        viewModel = ViewModelProviders.of(this).get(GamesManageViewModel::class.java)
    }

    private fun observeData() {
        viewModel.dataSource.observe(this, Observer {
            if (it != null) {
                // The list is updated in place rather than reassigned, because the adapter holds
                // this exact list.
                gameItems.clear()
                gameItems.addAll(it)
                gamesManageAdapter.notifyDataSetChanged()

                if (gameItems.isEmpty()) {
                    showEmptyState()
                } else {
                    showGameList()
                }
            }
        })

        // A count that starts in the adapter callback goes through setSelectedNumber and comes
        // back here to refresh the title.
        viewModel.selectedNumber.observe(this, Observer { count ->
            if (count != null) {
                selectedCount = count
                updateSelectedTitle(count)
            }
        })
    }

    private fun setupRecyclerView() {
        root.background = ViewUtils.loadDrawable(applicationContext, R.drawable.app_bg)

        // The loading view stays visible until the first non-null list arrives from the view
        // model.
        showLoading()

        gamesManageAdapter = GamesManageAdapter(this, gameItems) { selectedDiff ->
            selectedCount += selectedDiff
            viewModel.setSelectedNumber(selectedCount)
        }

        gameList.adapter = gamesManageAdapter
        val spanCount = resources.getInteger(R.integer.game_manage_item_count_in_row)
        val layoutManager = GridLayoutManager(baseContext, spanCount, RecyclerView.VERTICAL, false)
        // Game items take one span; headers and empty items fill the whole row
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // With a spanCount of 4, a game row takes 1 span, so four fit in a row, while a
                // header or empty row takes all 4 and sits on its own line. A position outside the
                // list falls into the catch and gets 1 span.
                return try {
                    if (1 == gameItems[position].type) {
                        1
                    } else {
                        spanCount
                    }
                } catch (e: Exception) {
                    1
                }
            }
        }
        gameList.layoutManager = layoutManager
    }

    private fun loadGameData() {
        viewModel.requestData(baseContext)
    }

    private fun setupClickListeners() {
        ViewUtils.setOnClickListeners({
            saveChanges()
        }, saveBtn)

        ViewUtils.setOnClickListeners({
            onBackPressed()
        }, backBtn)
    }

    private fun saveChanges() {
        val boostedGames: MutableList<BoostedGame> = ArrayList()
        val blackGames: MutableList<BoostedGame> = ArrayList()
        for (item in gameItems) {
            if (1 == item.type) {
                val game = item.game
                if (null != game) {
                    // A game with id 0 that is now selected goes to the boosted list, and a game
                    // with a positive id that is now unselected goes to the black list. The other
                    // two combinations are left out, so rows the user did not change produce no
                    // writes.
                    if (game.id == 0 && item.isSelected) {
                        boostedGames.add(game)
                    } else if (game.id > 0 && !item.isSelected) {
                        blackGames.add(game)
                    }
                }
            }
        }
        GameManageHelper.addToBoostedGameList(baseContext, boostedGames)
        GameManageHelper.addToBlackGameList(baseContext, blackGames)

        // RESULT_OK is set only when at least one game was added, so a caller that used
        // startForResult can tell whether anything was added. Otherwise the screen closes through
        // the normal back path.
        if (boostedGames.size > 0) {
            setResult(Activity.RESULT_OK, intent)
            finish()
        } else {
            this.onBackPressed()
        }
        // Reporting is started after the finish request and only reads the two local lists.
        trackEvents(boostedGames, blackGames)
    }

    private fun showLoading() {
        gameList.visibility = View.GONE
        loadingView.visibility = View.VISIBLE
        emptyGameListLayout.visibility = View.GONE
    }

    private fun showGameList() {
        gameList.visibility = View.VISIBLE
        loadingView.visibility = View.GONE
        emptyGameListLayout.visibility = View.GONE
    }

    private fun showEmptyState() {
        emptyGameListLayout.visibility = View.VISIBLE
        // In the empty state the addGame view is hidden as well.
        addGame.visibility = View.GONE
        gameList.visibility = View.GONE
        loadingView.visibility = View.GONE
    }

    private fun updateSelectedTitle(selectedCount: Int) {
        // The count is used twice: once to pick the plural form and once as the format argument.
        actionBarTitle.text = baseContext.resources
            .getQuantityString(
                R.plurals.gbg_game_list_manage_title_selected,
                selectedCount,
                selectedCount
            )
    }

    private fun trackEvents(boostedGames: MutableList<BoostedGame>, blackGames: MutableList<BoostedGame>) {
        launch(GameApp.multiThreadDispatcherLazy) {
            for (boostedGame in boostedGames) {
                GameListEvents.reportGameAdd(boostedGame.pkg)
            }
            for (blackGame in blackGames) {
                GameListEvents.reportGameRemove(blackGame.pkg)
            }
        }
    }

    companion object {
        fun start(context: Context) {
            val lIntent = Intent(context, GamesManageActivity::class.java)
            // Starting an activity from a context that is not an Activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            if (context !is Activity) {
                lIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(lIntent)
        }

        fun startForResult(activity: Activity, fragment: BaseFragment) {
            val lIntent = Intent(activity, GamesManageActivity::class.java)
            // The activity is started through the fragment with request code 0, so the result is
            // delivered to that fragment; the activity argument is used only to build the intent.
            fragment.startActivityForResult(lIntent, 0)
        }
    }
}
