/*
 * Non-null typed getters for an activity's views, each a fresh findViewById on the activity's
 * window.
 */
package kotlinx.android.synthetic.main.gbg_activity_game_list_manage

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.xiaomi.gameboosterglobal.R
import com.xiaomi.gameboosterglobal.common.view.LoadingView

/**
 * Stand-in for the kotlinx.android.synthetic accessors: the views of layout
 * gbg_activity_game_list_manage that GamesManageActivity reads, found by id.
 */
val Activity.root: View get() = findViewById(R.id.root)
/**
 * The declared non-null types make a read throw when the id is missing from the current content
 * view, so these work only after setContentView with this layout.
 */
val Activity.actionBarTitle: TextView get() = findViewById(R.id.actionBarTitle)
val Activity.backBtn: ImageView get() = findViewById(R.id.backBtn)
val Activity.gameList: RecyclerView get() = findViewById(R.id.gameList)
val Activity.loadingView: LoadingView get() = findViewById(R.id.loadingView)
val Activity.emptyGameListLayout: View get() = findViewById(R.id.emptyGameListLayout)
val Activity.addGame: View get() = findViewById(R.id.addGame)
/**
 * root also exists in the home layout's package; the import decides which one a caller gets.
 */
val Activity.saveBtn: View get() = findViewById(R.id.saveBtn)
