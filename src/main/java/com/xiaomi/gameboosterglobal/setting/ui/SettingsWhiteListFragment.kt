/*
 * Shows the memory-cleanup white list in a vertical RecyclerView, with a loading view until the
 * data arrives. When the activity is created, it builds the views, subscribes to the view model's
 * appList and then asks the view model to load. Each non-null list that arrives goes to the
 * adapter and replaces the loading view with the list. Views are found through a per-fragment
 * cache that is emptied when the view is destroyed.
 */
package com.xiaomi.gameboosterglobal.setting.ui

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.xiaomi.fragment.FragmentCallback
import com.xiaomi.gameboosterglobal.R
import com.xiaomi.gameboosterglobal.base.BaseFragment
import com.xiaomi.gameboosterglobal.common.ui.NavigatorAware
import com.xiaomi.gameboosterglobal.common.view.LoadingView
import com.xiaomi.gameboosterglobal.setting.adapter.MemoryCleanupWhiteListSettingsAdapter
import com.xiaomi.gameboosterglobal.setting.adapter.WhiteListEntry
import com.xiaomi.gameboosterglobal.setting.viewmodel.MemoryCleanupWhiteListSettingsViewModel
import com.xiaomi.gameboosterglobal.util.ViewUtils

class SettingsWhiteListFragment : BaseFragment(), NavigatorAware {
    private lateinit var viewModel: MemoryCleanupWhiteListSettingsViewModel
    private lateinit var adapter: MemoryCleanupWhiteListSettingsAdapter
    private var delegate: FragmentCallback? = null
    /**
     * Maps view ids to the views found for getCachedView; it is created on first use and cleared
     * in onDestroyView.
     */
    private var findViewCache: HashMap<Int, View?>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_settings_white_list, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Order matters: the adapter built in setupViews and the viewModel set in observeViewModel
        // are lateinit, and the observer and loadWhiteList read them.
        setupViews()
        observeViewModel()
        loadWhiteList()
    }

    private fun setupViews() {
        showLoading()

        // Setup RecyclerView
        activity?.let { ctx ->
            (getCachedView(R.id.recyclerView) as RecyclerView).apply {
                layoutManager = LinearLayoutManager(ctx, LinearLayoutManager.VERTICAL, false)
                // The fragment keeps its own reference so the observer can push new lists into it;
                // it starts with an empty list.
                this@SettingsWhiteListFragment.adapter =
                        MemoryCleanupWhiteListSettingsAdapter(Glide.with(this@SettingsWhiteListFragment), emptyList())
                adapter = this@SettingsWhiteListFragment.adapter
            }
        }

        (getCachedView(R.id.actionBarTitle) as TextView?)?.text = getString(R.string.gbg_settings_white_list)

        (getCachedView(R.id.backBtn) as ImageView?)?.let {
            // The back button forwards to the navigator given in attachNavigator; before one is
            // attached, a tap does nothing.
            ViewUtils.setOnClickListeners({ delegate?.onRefresh() }, it)
        }
    }

    private fun observeViewModel() {
        // Obtained through ViewModelProviders scoped to this fragment, so repeated lookups return
        // the same instance.
        viewModel = ViewModelProviders.of(this).get(MemoryCleanupWhiteListSettingsViewModel::class.java)

        viewModel.appList.observe(
                this,
                Observer<List<WhiteListEntry>> { ret ->
                    ret?.let {
                        adapter.setNewData(it)
                        showContent()
                    }
                }
        )
    }
    override fun attachNavigator(navigator: FragmentCallback) {
        delegate = navigator
    }

    private fun loadWhiteList() {
        activity?.let {
            viewModel.loadData(it)
        }
    }

    private fun showLoading() {
        (getCachedView(R.id.recyclerView) as RecyclerView).visibility = View.GONE
        (getCachedView(R.id.loadingView) as LoadingView).visibility = View.VISIBLE
    }

    private fun showContent() {
        (getCachedView(R.id.recyclerView) as RecyclerView).visibility = View.VISIBLE
        (getCachedView(R.id.loadingView) as LoadingView).visibility = View.GONE
    }

    override fun getCachedView(resId: Int): View? {
        // Returns null while the fragment has no view. An id that is not found is stored as null
        // and looked up again on the next call, because a null entry counts as a miss.
        if (findViewCache == null) {
            findViewCache = HashMap()
        }
        var cached = findViewCache!![resId]
        if (cached == null) {
            val root = view ?: return null
            cached = root.findViewById<View>(resId)
            findViewCache!![resId] = cached
        }
        return cached
    }

    override fun clearCachedViews() {
        findViewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing here stops views from a destroyed hierarchy from being returned after the view
        // is recreated.
        clearCachedViews()
    }
}
