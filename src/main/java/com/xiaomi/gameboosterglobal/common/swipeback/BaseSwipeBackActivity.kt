package com.xiaomi.gameboosterglobal.common.swipeback

import android.os.Bundle
import android.view.View
import com.xiaomi.gameboosterglobal.R
import com.xiaomi.gameboosterglobal.base.AppActivity
import com.xiaomi.gameboosterglobal.util.SystemUiUtils

abstract class BaseSwipeBackActivity : AppActivity() {
    private var swipeBackHelper: SwipeBackHelper? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Returning true from isSwipeBackDisabled skips swipe-back, so the helper stays null and both
        // onPostCreate and the findViewById fallback do nothing.
        if (!isSwipeBackDisabled()) {
            swipeBackHelper = SwipeBackHelper(this).apply {
                register()
            }
        }
        setupContentView()
        // Looked up after setupContentView, so a status_bar view it adds gets sized. Without one, nothing
        // changes.
        findViewById<View>(R.id.status_bar)?.apply {
            layoutParams.height = SystemUiUtils.getStatusBarHeight(this@BaseSwipeBackActivity)
        }
    }

    protected abstract fun setupContentView()

    open fun isSwipeBackDisabled(): Boolean {
        return false
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        swipeBackHelper?.onPostCreate()
    }

    // Views not found in the activity's own hierarchy are looked up through the swipe-back helper
    override fun <T : View?> findViewById(id: Int): T {
        return super.findViewById<T>(id) ?: swipeBackHelper?.findViewById<T>(id) as T
    }
}
