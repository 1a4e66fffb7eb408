/*
 * Names the store that LocalPrefs and RemotePrefs subclasses read and write.
 */
package com.xiaomi.gameboosterglobal.common.storage.prefs

interface PrefStore {
    fun getPrefName(): String
}
