/*
 * Room entity for boostedGames, one row per package, carrying per-game settings and icon paths,
 * with converters to and from ContentValues and from a Cursor. Room fills the id on insert.
 * toContentValues and fromContentValues use the same keys and value types, so a round trip keeps
 * every stored field. The name property is never stored or converted, yet it takes part in equals
 * and hashCode.
 */
package com.xiaomi.gameboosterglobal.common.storage.room

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Entity
import android.arch.persistence.room.Ignore
import android.arch.persistence.room.Index
import android.arch.persistence.room.PrimaryKey
import android.content.ContentValues
import android.database.Cursor

/**
 * Apart from the generated id, pkg is unique, so the DAO's REPLACE insert for a package already
 * present deletes the old row. With id left at 0, the new row gets a fresh id, which moves the
 * game to the front of the queries ordered by id DESC.
 */
@Entity(tableName = "boostedGames", indices = [Index(value = ["pkg"], unique = true)])
class BoostedGame(
    @ColumnInfo val pkg: String,

    @ColumnInfo var isNewAdded: Boolean = false,

    @ColumnInfo var lastPlayAt: Long = 0,

    @Ignore var name: String? = null,

    @ColumnInfo var iconPath: String = "",

    @ColumnInfo var lanIconPath: String = "",

    @ColumnInfo var followHand: Int = -1,

    @ColumnInfo var sensitivity: Int = -1,

    @ColumnInfo var edge: Int = -1,

    @ColumnInfo var hdr: Int = -1,

    @ColumnInfo var isGame4Dfeeling: Boolean = false,

    @PrimaryKey(autoGenerate = true) var id: Int = 0
) {
    @Ignore
    constructor(pkg: String) : this(pkg, false, 0L, null)

    companion object {
        fun fromContentValues(values: ContentValues): BoostedGame? {
            // pkg is required: a missing, non-String or empty value gives null and no object.
            val pkg = values.get("pkg") as? String
            if (pkg == null || pkg.isEmpty()) {
                return null
            }

            // Each cast falls back to a default when the key is absent or holds another type, with
            // no conversion: a Long 5 under id gives 0. The integer settings fall back to 0 here,
            // not to the constructor's -1.
            val id = values.get("id") as? Int ?: 0
            val newAdded = values.get("newAdded") as? Boolean ?: false
            val lastPlayAt = values.get("lastPlayAt") as? Long ?: 0L
            val iconPath = values.get("iconPath") as? String ?: ""
            val lanIconPath = values.get("lanIconPath") as? String ?: ""
            val followHand = values.get("followHand") as? Int ?: 0
            val sensitivity = values.get("sensitivity") as? Int ?: 0
            val edge = values.get("edge") as? Int ?: 0
            val hdr = values.get("hdr") as? Int ?: 0
            val game4Dfeeling = values.get("game4Dfeeling") as? Boolean ?: false

            return BoostedGame(
                pkg = pkg, id = id, isNewAdded = newAdded, lastPlayAt = lastPlayAt, iconPath = iconPath, lanIconPath = lanIconPath,
                followHand = followHand, sensitivity = sensitivity, edge = edge, hdr = hdr, isGame4Dfeeling = game4Dfeeling
            )
        }

        // Booleans go in as Boolean and numbers as Int or Long, matching the casts in
        // fromContentValues; name is left out.
        fun toContentValues(boostedGame: BoostedGame): ContentValues {
            val contentValues = ContentValues()
            contentValues.put("id", boostedGame.id)
            contentValues.put("pkg", boostedGame.pkg)
            contentValues.put("newAdded", boostedGame.isNewAdded)
            contentValues.put("lastPlayAt", boostedGame.lastPlayAt)
            contentValues.put("iconPath", boostedGame.iconPath)
            contentValues.put("lanIconPath", boostedGame.lanIconPath)
            contentValues.put("followHand", boostedGame.followHand)
            contentValues.put("sensitivity", boostedGame.sensitivity)
            contentValues.put("edge", boostedGame.edge)
            contentValues.put("hdr", boostedGame.hdr)
            contentValues.put("game4Dfeeling", boostedGame.isGame4Dfeeling)
            return contentValues
        }

        fun fromCursor(cursor: Cursor): BoostedGame? {
            return try {
                val id = cursor.getInt(cursor.getColumnIndex("id"))
                val pkg = cursor.getString(cursor.getColumnIndex("pkg"))
                val newAddedIndex = cursor.getColumnIndex("newAdded")
                // Room stores Boolean columns as integers, so any positive value reads as true.
                val newAdded = cursor.getInt(newAddedIndex) > 0
                val lastPlayAtIndex = cursor.getColumnIndex("lastPlayAt")
                val lastPlayAt = cursor.getLong(lastPlayAtIndex)
                val iconPathIndex = cursor.getColumnIndex("iconPath")
                val iconPath = cursor.getString(iconPathIndex)
                val lanIconPathIndex = cursor.getColumnIndex("lanIconPath")
                val lanIconPath = cursor.getString(lanIconPathIndex)
                val followHandIndex = cursor.getColumnIndex("followHand")
                val followHand = cursor.getInt(followHandIndex)
                val sensitivityIndex = cursor.getColumnIndex("sensitivity")
                val sensitivity = cursor.getInt(sensitivityIndex)
                val edgeIndex = cursor.getColumnIndex("edge")
                val edge = cursor.getInt(edgeIndex)
                val hdrIndex = cursor.getColumnIndex("hdr")
                val hdr  = cursor.getInt(hdrIndex)
                val game4DfeelingIndex = cursor.getColumnIndex("game4Dfeeling")
                val game4Dfeeling  = cursor.getInt(game4DfeelingIndex) > 0

                BoostedGame(
                    pkg = pkg, id = id, isNewAdded = newAdded, lastPlayAt = lastPlayAt,
                    iconPath = iconPath, lanIconPath = lanIconPath,
                    followHand = followHand, sensitivity = sensitivity, edge = edge, hdr = hdr, isGame4Dfeeling = game4Dfeeling
                )
            } catch (e: Exception) {
                // Any exception thrown while reading gives null rather than reaching the caller,
                // so callers must handle null.
                null
            }
        }
    }

    /**
     * Every field is compared, including the unstored name and the generated id, so a game read
     * back from the database differs from the object inserted with id 0.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BoostedGame) return false
        return pkg == other.pkg && isNewAdded == other.isNewAdded && lastPlayAt == other.lastPlayAt && name == other.name && iconPath == other.iconPath && lanIconPath == other.lanIconPath && followHand == other.followHand && sensitivity == other.sensitivity && edge == other.edge && hdr == other.hdr && isGame4Dfeeling == other.isGame4Dfeeling && id == other.id
    }

    override fun hashCode(): Int {
        // The usual 31-multiplier combination runs over the same fields that equals compares, so
        // equal objects hash alike; each Boolean adds 1 or 0.
        var result = pkg.hashCode()
        result = 31 * result + (if (isNewAdded) 1 else 0)
        result = 31 * result + lastPlayAt.hashCode()
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + iconPath.hashCode()
        result = 31 * result + lanIconPath.hashCode()
        result = 31 * result + followHand
        result = 31 * result + sensitivity
        result = 31 * result + edge
        result = 31 * result + hdr
        result = 31 * result + (if (isGame4Dfeeling) 1 else 0)
        result = 31 * result + id
        return result
    }

    override fun toString(): String {
        return "BoostedGame(pkg=$pkg, newAdded=$isNewAdded, lastPlayAt=$lastPlayAt, name=$name, iconPath=$iconPath, lanIconPath=$lanIconPath, followHand=$followHand, sensitivity=$sensitivity, edge=$edge, hdr=$hdr, game4Dfeeling=$isGame4Dfeeling, id=$id)"
    }
}
