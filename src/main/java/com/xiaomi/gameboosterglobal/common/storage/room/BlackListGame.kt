/*
 * Row type for blackListGames that holds only the package name, which is the primary key; equality
 * and hashing follow that key alone, so two instances for one package are equal.
 */
package com.xiaomi.gameboosterglobal.common.storage.room

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey
import android.content.ContentValues

@Entity(tableName = "blackListGames")
class BlackListGame(
    @PrimaryKey
    val pkg: String
) {
    companion object {
        fun fromContentValues(values: ContentValues): BlackListGame? {
            // A missing, non-String or empty pkg yields null.
            val pkg = values.get("pkg") as? String
            if (pkg == null || pkg.isEmpty()) {
                return null
            }
            return BlackListGame(pkg)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return other is BlackListGame && this.pkg == other.pkg
    }

    override fun hashCode(): Int {
        return pkg.hashCode()
    }

    override fun toString(): String {
        return "BlackListGame(pkg=$pkg)"
    }
}
