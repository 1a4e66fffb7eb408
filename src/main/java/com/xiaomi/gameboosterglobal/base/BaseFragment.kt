/*
 * Fragment counterpart of the activity base. Its coroutine job lives from onCreate to onDestroy,
 * so coroutines can outlast a destroyed view. The view cache is cleared in onDestroyView because
 * those views leave with the hierarchy.
 */
package com.xiaomi.gameboosterglobal.base

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlin.coroutines.CoroutineContext

abstract class BaseFragment : Fragment(), CoroutineScope {

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    private lateinit var job: Job
    private val viewCache = hashMapOf<Int, View>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        job = Job()
    }

    override fun onDestroy() {
        super.onDestroy()
        job.cancel()
    }

    open fun getCachedView(resid: Int) : View? {
        var view = viewCache[resid]
        if (view != null) return view
        // Returns null and caches nothing while the fragment has no view.
        view = this.view?.findViewById(resid) ?: return null
        viewCache[resid] = view
        return view
    }

    open fun clearCachedViews() {
        viewCache.clear()
    }

    /**
     * The fragment's root view, for callers that need one (support-fragment 28 has no such method).
     */
    fun requireView(): View {
        // Throws IllegalStateException before onCreateView or after onDestroyView.
        return view ?: throw IllegalStateException("Fragment $this has no view")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCachedViews()
    }
}
