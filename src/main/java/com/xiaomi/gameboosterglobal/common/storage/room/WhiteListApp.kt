/*
 * Row type for whiteListApps that holds only the package name as primary key; equality and hashing
 * use that key alone, matching how the table tells rows apart.
 */
package com.xiaomi.gameboosterglobal.common.storage.room

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey
import android.content.ContentValues

@Entity(tableName = "whiteListApps")
class WhiteListApp(
    @PrimaryKey
    val pkg: String
) {
    companion object {
        fun fromContentValues(values: ContentValues): WhiteListApp? {
            // A missing, non-String or empty pkg gives null, so callers must skip that input.
            val pkg = values.get("pkg") as? String
            if (pkg == null || pkg.isEmpty()) {
                return null
            }
            return WhiteListApp(pkg)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return other is WhiteListApp && this.pkg == other.pkg
    }

    override fun hashCode(): Int {
        return pkg.hashCode()
    }

    override fun toString(): String {
        return "WhiteListApp(pkg=$pkg)"
    }
}
