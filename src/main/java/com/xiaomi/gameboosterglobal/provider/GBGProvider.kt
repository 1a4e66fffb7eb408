/*
 * Exposes three database tables and two SharedPreferences files to other processes through the
 * ContentProvider interface. uriMatcher turns each table URI into a code. query, insert, delete,
 * bulkInsert and update route that code to a DAO from DbHelper.getDatabase(), then notify the
 * URI's observers when rows changed. applyBatch runs the standard per-operation dispatch inside
 * one database transaction. call with method "callPreference" carries preference reads and writes
 * in a Bundle: dispatchCall picks the file by "prefName" and then the operation, dispatchOperation
 * picks the value type by "type", and GET and CONTAINS reuse the request Bundle for the answer.
 */
package com.xiaomi.gameboosterglobal.provider

import android.content.ContentProvider
import android.content.ContentProviderOperation
import android.content.ContentProviderResult
import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.OperationApplicationException
import android.content.SharedPreferences
import android.content.UriMatcher
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import com.xiaomi.gameboosterglobal.common.app.GameApp
import com.xiaomi.gameboosterglobal.common.storage.room.BlackListGame
import com.xiaomi.gameboosterglobal.common.storage.room.BoostedGame
import com.xiaomi.gameboosterglobal.common.storage.room.DbHelper
import com.xiaomi.gameboosterglobal.common.storage.room.WhiteListApp
import com.xiaomi.gameboosterglobal.util.GameLog

class GBGProvider : ContentProvider() {

    /**
     * Each table path maps to its own code. Any other URI gives NO_MATCH and ends in
     * IllegalArgumentException, and that includes an id-suffixed URI such as the ones insert
     * returns.
     */
    private val uriMatcher = UriMatcher(UriMatcher.NO_MATCH).apply {
        addURI(AUTHORITY, "boostedGames", URI_BOOSTED_GAME_CODE)
        addURI(AUTHORITY, "blackListGames", URI_BLACK_LIST_CODE)
        addURI(AUTHORITY, "whiteListApps", URI_WHITE_LIST_CODE)
    }

    /**
     * The result is a directory MIME type built from the authority and table name, e.g.
     * "vnd.android.cursor.dir/com.xiaomi.gameboosterglobal.provider.boostedGames".
     */
    override fun getType(uri: Uri): String = when (uriMatcher.match(uri)) {
        URI_BOOSTED_GAME_CODE -> "${ContentResolver.CURSOR_DIR_BASE_TYPE}/$AUTHORITY.$BOOSTED_GAMES_TABLE_NAME"
        URI_BLACK_LIST_CODE -> "${ContentResolver.CURSOR_DIR_BASE_TYPE}/$AUTHORITY.$BLACK_LIST_TABLE_NAME"
        URI_WHITE_LIST_CODE -> "${ContentResolver.CURSOR_DIR_BASE_TYPE}/$AUTHORITY.$WHITE_LIST_TABLE_NAME"
        else -> throw IllegalArgumentException("Unknown URI: $uri")
    }

    override fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?
    ): Cursor? {
        GameLog.logDebug(
            TAG,
            "QUERY, uri=$uri, selection=$selection, selectionArgs=$selectionArgs, sortOrder=$sortOrder"
        )
        // Without a Context no cursor is built and null is returned.
        context ?: return null
        val cursor =
            when (uriMatcher.match(uri)) {
                // projection, selection and sortOrder are ignored. Only selectionArgs matters, and
                // only for boosted games. There a non-null array, even an empty one, goes to
                // queryByPkgs, unlike delete, which treats an empty array as "all rows".
                URI_BOOSTED_GAME_CODE ->
                    if (selectionArgs == null) {
                        DbHelper.getDatabase().boostedGameDao().queryAll()
                    } else {
                        DbHelper.getDatabase().boostedGameDao().queryByPkgs(*selectionArgs)
                    }
                URI_BLACK_LIST_CODE -> DbHelper.getDatabase().blackListDAO().queryAll()
                URI_WHITE_LIST_CODE -> DbHelper.getDatabase().whiteListDAO().queryAll()
                else -> throw IllegalArgumentException("Unknown URI: $uri")
            }
        // Registering the request URI lets a cursor's observers hear the notifyChange calls that
        // insert, delete, bulkInsert and update make on that same URI.
        cursor.setNotificationUri(context!!.contentResolver, uri)
        return cursor
    }

    override fun insert(uri: Uri, values: ContentValues): Uri? {
        GameLog.logDebug(TAG, "INSERT, uri=$uri, values=$values")
        context ?: return null
        // _id stays null when fromContentValues rejects the values. In that case nothing is
        // written, no change is notified and null is returned.
        val _id: Long? =
            when (uriMatcher.match(uri)) {
                URI_BOOSTED_GAME_CODE -> BoostedGame.fromContentValues(values)?.let { DbHelper.getDatabase().boostedGameDao().insert(it) }
                URI_BLACK_LIST_CODE -> BlackListGame.fromContentValues(values)?.let { DbHelper.getDatabase().blackListDAO().insert(it) }
                URI_WHITE_LIST_CODE -> WhiteListApp.fromContentValues(values)?.let { DbHelper.getDatabase().whiteListDAO().insert(it) }
                else -> throw IllegalArgumentException("Unknown URI: $uri")
            }
        if (_id != null) {
            context!!.contentResolver.notifyChange(uri, null)
        }
        // The DAO's row id is appended to the request URI, e.g. id 5 on .../boostedGames gives
        // .../boostedGames/5.
        return if (_id != null) ContentUris.withAppendedId(uri, _id) else null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        GameLog.logDebug(
            TAG,
            "DELETE, uri=$uri, selection=$selection, selectionArgs=$selectionArgs"
        )
        // -1 marks the missing Context, which keeps it apart from 0 rows deleted.
        context ?: return -1
        // Without selection arguments every row of the table is deleted
        val hasSelectionArgs = !selectionArgs.isNullOrEmpty()
        val result =
            when (uriMatcher.match(uri)) {
                URI_BOOSTED_GAME_CODE ->
                    if (!hasSelectionArgs) {
                        DbHelper.getDatabase().boostedGameDao().deleteAll()
                    } else {
                        // The selection string itself is ignored. hasSelectionArgs guarantees
                        // selectionArgs is non-null here, and each argument goes to deleteByPkgs.
                        DbHelper.getDatabase().boostedGameDao().deleteByPkgs(*selectionArgs!!)
                    }
                URI_BLACK_LIST_CODE ->
                    if (!hasSelectionArgs) {
                        DbHelper.getDatabase().blackListDAO().deleteAll()
                    } else {
                        DbHelper.getDatabase().blackListDAO().deleteByPkgs(*selectionArgs!!)
                    }
                URI_WHITE_LIST_CODE ->
                    if (!hasSelectionArgs) {
                        DbHelper.getDatabase().whiteListDAO().deleteAll()
                    } else {
                        DbHelper.getDatabase().whiteListDAO().deleteByPkgs(*selectionArgs!!)
                    }
                else -> throw IllegalArgumentException("Unknown URI: $uri")
            }
        // Observers hear only when at least one row went, so deleting from an already empty table
        // notifies no one.
        if (result > 0) {
            context!!.contentResolver.notifyChange(uri, null)
        }
        return result
    }

    /**
     * Only the boosted-game and blacklist URIs accept bulk inserts; the whitelist URI throws.
     * Values that fromContentValues rejects are dropped. The count is the size of the list
     * insertAll returns, and it is 0 without any DAO call when nothing was accepted.
     */
    override fun bulkInsert(uri: Uri, values: Array<ContentValues>): Int {
        GameLog.logDebug(TAG, "bulkInsert, uri=$uri, values=$values")
        context ?: return 0
        val result =
            when (uriMatcher.match(uri)) {
                URI_BOOSTED_GAME_CODE -> {
                    val games = values.mapNotNull { BoostedGame.fromContentValues(it) }
                    if (games.isNotEmpty()) DbHelper.getDatabase().boostedGameDao().insertAll(games).size else 0
                }
                URI_BLACK_LIST_CODE -> {
                    val games = values.mapNotNull { BlackListGame.fromContentValues(it) }
                    if (games.isNotEmpty()) DbHelper.getDatabase().blackListDAO().insertAll(games).size else 0
                }
                else -> throw IllegalArgumentException("Unknown URI: $uri")
            }
        if (result > 0) {
            context!!.contentResolver.notifyChange(uri, null)
        }
        return result
    }

    /**
     * super.applyBatch feeds each operation back through this provider's insert, update and
     * delete. If any of them throws, setTransactionSuccessful is skipped, so endTransaction
     * discards the writes of the whole batch instead of keeping the ones before the failure.
     */
    @Throws(OperationApplicationException::class)
    override fun applyBatch(operations: ArrayList<ContentProviderOperation>): Array<ContentProviderResult> {
        GameLog.logDebug(TAG, "applyBatch")
        val boosterDB = DbHelper.getDatabase()
        boosterDB.beginTransaction()
        try {
            val result = super.applyBatch(operations)
            boosterDB.setTransactionSuccessful()
            return result
        } finally {
            boosterDB.endTransaction()
        }
    }

    override fun update(
        uri: Uri,
        values: ContentValues,
        selection: String?,
        selectionArgs: Array<String>?
    ): Int {
        GameLog.logDebug(
            TAG,
            "UPDATE, uri=$uri, selection=$selection, selectionArgs=$selectionArgs, values=$values"
        )
        // Only boosted games can be updated. selection and selectionArgs are ignored, so which row
        // changes is left to the DAO's update of the object built from values. result stays 0 when
        // those values are rejected.
        var result = 0
        when (uriMatcher.match(uri)) {
            URI_BOOSTED_GAME_CODE -> {
                val game = BoostedGame.fromContentValues(values)
                if (game != null) {
                    result = DbHelper.getDatabase().boostedGameDao().update(game)
                }
            }
            else -> throw IllegalArgumentException("Unknown URI: $uri")
        }
        if (result > 0) {
            // Unlike the other methods, a missing Context here only skips the notification; the
            // update itself still runs.
            context?.contentResolver?.notifyChange(uri, null)
        }
        return result
    }

    /**
     * Any method other than "callPreference", or a missing operation or extras, returns null
     * without side effects.
     */
    override fun call(method: String, operation: String?, extras: Bundle?): Bundle? {
        return if (method != "callPreference" || operation == null || extras == null) {
            null
        } else dispatchCall(operation, extras)
    }

    private fun dispatchCall(operation: String, bundle: Bundle): Bundle? {
        // Only the two named preference files are reachable. An unknown or missing "prefName"
        // returns null before any preferences are touched.
        val prefName = bundle.getString("prefName") ?: return null
        val prefs = when (prefName) {
            PREF_NAME_COMMON -> commonPrefs
            PREF_NAME_BOOSTER -> boosterPrefs
            else -> return null
        }
        // CONTAINS, CLEAR and REMOVE need no "type". Every other operation string, including GET
        // and SET, goes on to dispatchOperation.
        return when (operation) {
            "CONTAINS" -> containsKey(prefs, bundle)
            "CLEAR" -> clearAll(prefs)
            "REMOVE" -> removeKey(prefs, bundle)
            else -> dispatchOperation(prefs, operation, bundle)
        }
    }

    // "type" selects the value type read or written by a GET or SET operation
    private fun dispatchOperation(prefs: SharedPreferences, operation: String, bundle: Bundle): Bundle? {
        // This check comes first because getInt returns 0 for a missing key. Without it, a missing
        // type would be read as TYPE_INT.
        if (!bundle.containsKey("type")) return null
        return when (bundle.getInt("type")) {
            TYPE_INT -> accessInt(prefs, operation, bundle)
            TYPE_BOOLEAN -> accessBoolean(prefs, operation, bundle)
            TYPE_STRING -> accessString(prefs, operation, bundle)
            TYPE_FLOAT -> accessFloat(prefs, operation, bundle)
            TYPE_LONG -> accessLong(prefs, operation, bundle)
            TYPE_STRING_SET -> accessStringSet(prefs, operation, bundle)
            else -> null
        }
    }

    private fun removeKey(prefs: SharedPreferences, bundle: Bundle): Bundle? {
        // apply writes asynchronously. The caller gets null whether or not "key" was present, and
        // a missing key leaves the file untouched.
        bundle.getString("key")?.let { prefs.edit().remove(it).apply() }
        return null
    }

    private fun clearAll(prefs: SharedPreferences): Bundle? {
        // Every key in the chosen file is removed, and null is returned as with REMOVE.
        prefs.edit().clear().apply()
        return null
    }

    private fun containsKey(prefs: SharedPreferences, bundle: Bundle): Bundle? {
        // For example, {"key": "x"} comes back as {"x": true} when "x" is stored, and as {"x":
        // false} when it is not.
        bundle.getString("key")?.let {
            // The answer replaces the request under the key name and is returned, as GET does.
            bundle.clear()
            bundle.putBoolean(it, prefs.contains(it))
            return bundle
        }
        return null
    }

    private fun accessBoolean(prefs: SharedPreferences, operation: String, bundle: Bundle): Bundle? {
        // SET writes and then returns null. GET answers with the stored value or else the caller's
        // "default", which reads as false when absent. Any other operation string returns null
        // with no effect.
        bundle.getString("key")?.let { key ->
            when (operation) {
                "SET" -> prefs.edit().putBoolean(key, bundle.getBoolean("value")).apply()
                "GET" -> {
                    val default = bundle.getBoolean("default")
                    bundle.clear()
                    bundle.putBoolean(key, prefs.getBoolean(key, default))
                    return bundle
                }
            }
        }
        return null
    }

    /**
     * Same shape as accessBoolean. A SET without "value" stores 0, and a GET without "default"
     * falls back to 0, because Bundle.getInt returns 0 for missing keys.
     */
    private fun accessInt(prefs: SharedPreferences, operation: String, bundle: Bundle): Bundle? {
        bundle.getString("key")?.let { key ->
            when (operation) {
                "SET" -> prefs.edit().putInt(key, bundle.getInt("value")).apply()
                "GET" -> {
                    val default = bundle.getInt("default")
                    bundle.clear()
                    bundle.putInt(key, prefs.getInt(key, default))
                    return bundle
                }
            }
        }
        return null
    }

    /**
     * A missing "value" or "default" reads as 0L here, so SET can silently store zero.
     */
    private fun accessLong(prefs: SharedPreferences, operation: String, bundle: Bundle): Bundle? {
        bundle.getString("key")?.let { key ->
            when (operation) {
                "SET" -> prefs.edit().putLong(key, bundle.getLong("value")).apply()
                "GET" -> {
                    val default = bundle.getLong("default")
                    bundle.clear()
                    bundle.putLong(key, prefs.getLong(key, default))
                    return bundle
                }
            }
        }
        return null
    }

    /**
     * A missing "value" or "default" reads as 0f, following Bundle.getFloat.
     */
    private fun accessFloat(prefs: SharedPreferences, operation: String, bundle: Bundle): Bundle? {
        bundle.getString("key")?.let { key ->
            when (operation) {
                "SET" -> prefs.edit().putFloat(key, bundle.getFloat("value")).apply()
                "GET" -> {
                    val default = bundle.getFloat("default")
                    bundle.clear()
                    bundle.putFloat(key, prefs.getFloat(key, default))
                    return bundle
                }
            }
        }
        return null
    }

    /**
     * A missing "value" passes null to putString, which SharedPreferences treats as removing the
     * key. A missing "default" makes GET answer null for an unstored key.
     */
    private fun accessString(prefs: SharedPreferences, operation: String, bundle: Bundle): Bundle? {
        bundle.getString("key")?.let { key ->
            when (operation) {
                "SET" -> prefs.edit().putString(key, bundle.getString("value")).apply()
                "GET" -> {
                    val default = bundle.getString("default")
                    bundle.clear()
                    bundle.putString(key, prefs.getString(key, default))
                    return bundle
                }
            }
        }
        return null
    }

    /**
     * String sets cross the Bundle as ArrayLists in both directions. SET without a "value" list
     * does nothing. GET answers an empty list, never null, when neither a stored set nor a default
     * exists. Duplicates in a SET list collapse, and the returned list's order follows the set.
     */
    private fun accessStringSet(prefs: SharedPreferences, operation: String, bundle: Bundle): Bundle? {
        bundle.getString("key")?.let { key ->
            when (operation) {
                "SET" -> bundle.getStringArrayList("value")?.let {
                    prefs.edit().putStringSet(key, it.toSet()).apply()
                }
                "GET" -> {
                    val default = bundle.getStringArrayList("default")
                    bundle.clear()
                    bundle.putStringArrayList(
                        key, ArrayList(prefs.getStringSet(key, default?.toSet()) ?: emptySet())
                    )
                    return bundle
                }
                else -> {}
            }
        }
        return null
    }

    /**
     * Nothing is prepared here; the database and both preference files are fetched on first use.
     */
    override fun onCreate(): Boolean = true

    /**
     * lazy defers reading the application object until the first preference call reaches
     * dispatchCall, and both files are opened in private mode.
     */
    private val commonPrefs by lazy {
        GameApp.getApplication().getSharedPreferences(PREF_NAME_COMMON, Context.MODE_PRIVATE)
    }
    private val boosterPrefs by lazy {
        GameApp.getApplication().getSharedPreferences(PREF_NAME_BOOSTER, Context.MODE_PRIVATE)
    }

    companion object {
        private val TAG: String = GBGProvider::class.java.simpleName

        private const val AUTHORITY = "com.xiaomi.gameboosterglobal.provider"

        private const val BOOSTED_GAMES_TABLE_NAME = "boostedGames"
        private const val BLACK_LIST_TABLE_NAME = "blackListGames"
        private const val WHITE_LIST_TABLE_NAME = "whiteListApps"

        /**
         * These codes are distinct values used only between uriMatcher and the when branches.
         */
        private const val URI_BOOSTED_GAME_CODE = 10
        private const val URI_BLACK_LIST_CODE = 20
        private const val URI_WHITE_LIST_CODE = 30

        private const val PREF_NAME_COMMON = "gbg_common"
        private const val PREF_NAME_BOOSTER = "gbg_booster"

        /**
         * These are the integer values callers must put under "type" for GET and SET.
         */
        private const val TYPE_INT = 0
        private const val TYPE_BOOLEAN = 1
        private const val TYPE_STRING = 2
        private const val TYPE_FLOAT = 3
        private const val TYPE_LONG = 4
        private const val TYPE_STRING_SET = 5
    }
}
