/*
 * Base for in-process preferences: each subclass gets its own private SharedPreferences file,
 * named by getPrefName, with typed get, put and remove wrappers.
 */
package com.xiaomi.gameboosterglobal.common.storage.prefs

import android.content.Context
import android.content.SharedPreferences
import com.xiaomi.gameboosterglobal.common.app.GameApp

abstract class LocalPrefs : PrefStore {

    /**
     * Opened once during construction by calling the subclass's getPrefName early; this works
     * because the overrides shown return literals and touch no fields.
     */
    private val prefs: SharedPreferences = GameApp.getContext().getSharedPreferences(getPrefName(), Context.MODE_PRIVATE)

    open fun getBoolean(key: String, default: Boolean): Boolean {
        return prefs.getBoolean(key, default)
    }

    open fun putBoolean(key: String, value: Boolean) {
        // apply() updates memory at once and writes to disk asynchronously, so a following get
        // already sees the value.
        prefs.edit().putBoolean(key, value).apply()
    }

    open fun getInt(key: String, default: Int): Int {
        return prefs.getInt(key, default)
    }

    open fun putInt(key: String, value: Int) {
        prefs.edit().putInt(key, value).apply()
    }

    open fun getString(key: String, default: String): String {
        return prefs.getString(key, default) ?: default
    }

    open fun putString(key: String, value: String) {
        prefs.edit().putString(key, value).apply()
    }

    open fun remove(key: String) {
        prefs.edit().remove(key).apply()
    }

}
