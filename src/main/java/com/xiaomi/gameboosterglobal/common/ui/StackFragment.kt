/*
 * Hosts a back stack of child fragments in R.id.container. newInstance stores a root fragment,
 * which is placed into the container once the activity is created. Each attached child that is
 * NavigatorAware receives this fragment as its callback. Through that callback a child pushes a
 * new screen with onFragmentChanged and goes back with onRefresh. Looked-up views are memoized by
 * id until the view hierarchy is destroyed.
 */
package com.xiaomi.gameboosterglobal.common.ui

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.xiaomi.fragment.FragmentCallback
import com.xiaomi.gameboosterglobal.R
import com.xiaomi.gameboosterglobal.base.BaseFragment

class StackFragment : BaseFragment(), FragmentCallback {

    private var rootFragment: Fragment? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_stack, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // rootFragment exists only in this field, so an instance the system recreates has it null
        // and adds nothing here.
        rootFragment?.let {
            childFragmentManager.beginTransaction()
                    .replace(R.id.container, it)
                    .commit()
        }
    }

    override fun onAttachFragment(childFragment: Fragment) {
        super.onAttachFragment(childFragment)
        if (childFragment is NavigatorAware) {
            childFragment.attachNavigator(this)
        }
    }

    override fun onFragmentChanged(fragment: Fragment) {
        // addToBackStack records each push, so onRefresh's pop returns to the previous child with
        // the pop animations.
        childFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit, R.anim.fragment_pop_enter, R.anim.fragment_pop_exit)
                .replace(R.id.container, fragment)
                .addToBackStack(null)
                .commit()
    }

    override fun onRefresh() {
        // popBackStack is queued rather than run immediately, and does nothing when the stack is
        // empty.
        childFragmentManager.popBackStack()
    }

    private var viewCache: HashMap<Int, View>? = null
    /**
     * Returns null without caching when there is no view yet or the id is not found; hits are
     * stored for later calls.
     */
    override fun getCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            view = this.view?.findViewById(id) ?: return null
            viewCache!![id] = view
        }
        return view
    }

    override fun clearCachedViews() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cached views belong to the destroyed hierarchy, so keeping them would return stale views
        // after recreation.
        clearCachedViews()
    }

    companion object {
        fun newInstance(rootFragment: Fragment): StackFragment {
            val sf = StackFragment()
            sf.rootFragment = rootFragment
            return sf
        }
    }
}
