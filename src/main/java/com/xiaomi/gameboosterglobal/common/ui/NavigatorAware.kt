/*
 * Implemented by child fragments that want their host stack's FragmentCallback.
 */
package com.xiaomi.gameboosterglobal.common.ui

import com.xiaomi.fragment.FragmentCallback

interface NavigatorAware {
    fun attachNavigator(callback: FragmentCallback)
}
