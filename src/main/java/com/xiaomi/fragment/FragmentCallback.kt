/*
 * Declares two callbacks: one with no arguments, one taking a support Fragment.
 */
package com.xiaomi.fragment

import android.support.v4.app.Fragment

interface FragmentCallback {
    fun onRefresh()
    fun onFragmentChanged(fragment: Fragment)
}
