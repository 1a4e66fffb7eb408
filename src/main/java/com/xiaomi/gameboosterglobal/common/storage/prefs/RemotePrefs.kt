/*
 * Gives cross-process preference access by sending each typed get or set as a Bundle to a content
 * provider through ContentResolver.call. Every request carries a type code, the key, a default or
 * value, and the store name that callProvider adds. Reads take the result from the returned Bundle
 * under the key itself and fall back to the default when nothing usable comes back.
 */
package com.xiaomi.gameboosterglobal.common.storage.prefs

import android.content.ContentResolver
import android.net.Uri
import android.os.Bundle
import com.xiaomi.gameboosterglobal.common.app.GameApp
import com.xiaomi.gameboosterglobal.util.GameLog

/**
 * base class of prefs that across process
 */
abstract class RemotePrefs : PrefStore {

    open fun getBoolean(key: String, default: Boolean): Boolean {
        val arg = Bundle()
        // Each value kind always sends the same type code: 1 for boolean, 4 for long, 0 for int
        // and 2 for string.
        arg.putInt("type", 1)
        arg.putString("key", key)
        arg.putBoolean("default", default)
        val bundle = callProvider("GET", arg)
        // A null reply, or a reply missing the key, yields the caller's default.
        return bundle?.getBoolean(key, default) ?: default
    }

    open fun putBoolean(key: String, value: Boolean) {
        val arg = Bundle()
        arg.putInt("type", 1)
        arg.putString("key", key)
        arg.putBoolean("value", value)
        // The provider's reply is discarded, so a failed write is not reported to the caller.
        callProvider("SET", arg)
    }

    open fun getLong(key: String, default: Long): Long {
        val arg = Bundle()
        arg.putInt("type", 4)
        arg.putString("key", key)
        arg.putLong("default", default)
        val bundle = callProvider("GET", arg)
        return bundle?.getLong(key, default) ?: default
    }

    open fun putLong(key: String, value: Long) {
        val arg = Bundle()
        arg.putInt("type", 4)
        arg.putString("key", key)
        arg.putLong("value", value)
        callProvider("SET", arg)
    }

    open fun getInt(key: String, default: Int): Int {
        val arg = Bundle()
        arg.putInt("type", 0)
        arg.putString("key", key)
        arg.putInt("default", default)
        val bundle = callProvider("GET", arg)
        return bundle?.getInt(key, default) ?: default
    }

    open fun putInt(key: String, value: Int) {
        val arg = Bundle()
        arg.putInt("type", 0)
        arg.putString("key", key)
        arg.putInt("value", value)
        callProvider("SET", arg)
    }

    open fun getString(key: String, default: String): String {
        val arg = Bundle()
        arg.putInt("type", 2)
        arg.putString("key", key)
        arg.putString("default", default)
        val bundle = callProvider("GET", arg)
        return bundle?.getString(key, default) ?: default
    }

    open fun putString(key: String, value: String) {
        val arg = Bundle()
        arg.putInt("type", 2)
        arg.putString("key", key)
        arg.putString("value", value)
        callProvider("SET", arg)
    }

    companion object {
        private val TAG = RemotePrefs::class.java.simpleName
    }

    private fun callProvider(method: String, arg: Bundle): Bundle? {
        // The store name is added here so callers need not set it; note that this mutates the
        // caller's Bundle in place.
        arg.putString("prefName", getPrefName())
        val MI_BOOSTER_URI = Uri.parse("content://com.xiaomi.gameboosterglobal.provider")
        try {
            return resolver.call(MI_BOOSTER_URI, "callPreference", method, arg)
        } catch (e: IllegalArgumentException) {
            GameLog.logErrorWithThrowable(TAG, "callPreference", e)
        }
        return null
    }

    private val resolver: ContentResolver
        get() = GameApp.getContext().contentResolver
}
