/*
 * Exercises the app's content provider through the application ContentResolver: inserts, queries,
 * deletes, bulk inserts, updates and batches on the boostedGames, blackListGames and whiteListApps
 * tables, and the callPreference method that reads and writes named preference files. setUp calls
 * emptyStorage before every test. Writes and direct DAO reads run inside onWorker, and
 * providerPkgs and query read the stored pkg values back afterwards.
 */
package com.xiaomi.gameboosterglobal.provider

import android.content.ContentProviderOperation
import android.content.ContentValues
import android.os.Bundle
import com.xiaomi.gameboosterglobal.common.storage.prefs.RemotePrefs
import com.xiaomi.gameboosterglobal.common.storage.room.BoostedGame
import com.xiaomi.gameboosterglobal.common.storage.room.DbHelper
import com.xiaomi.gameboosterglobal.emptyStorage
import com.xiaomi.gameboosterglobal.onWorker
import com.xiaomi.gameboosterglobal.providerPkgs
import com.xiaomi.gameboosterglobal.providerUri
import com.xiaomi.gameboosterglobal.query
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class GBGProviderTest {

    /**
     * A getter, so the resolver is fetched from the current application on each use instead of
     * being captured when the instance is built.
     */
    private val resolver get() = RuntimeEnvironment.getApplication().contentResolver

    private fun pkgValues(pkg: String) = ContentValues().apply { put("pkg", pkg) }

    /**
     * Makes one insert per package, in argument order; the newest-first query test relies on that
     * order.
     */
    private fun insert(table: String, vararg pkgs: String) = onWorker {
        pkgs.forEach { resolver.insert(providerUri(table), pkgValues(it)) }
    }

    /**
     * Writes through the gbg_common file, whose values the raw callPreference tests then read or
     * remove.
     */
    private val common = object : RemotePrefs() { override fun getPrefName() = "gbg_common" }

    /**
     * Puts prefName and key in the extras, lets fill add type and value, and returns the
     * provider's Bundle. That Bundle is null for a file that was never written, as the gbg_other
     * check shows.
     */
    private fun callPreference(operation: String, prefName: String, key: String, fill: Bundle.() -> Unit = {}): Bundle? {
        val extras = Bundle().apply { putString("prefName", prefName); putString("key", key); fill() }
        return resolver.call(providerUri(""), "callPreference", operation, extras)
    }

    @Before
    fun setUp() {
        emptyStorage()
    }

    @Test
    fun queryOfBoostedGamesSelectsByPkgNewestFirst() {
        insert("boostedGames", "a", "b", "c")
        // Inserted as a, b, c, the rows come back c, b, a; with a and c as selection args, only
        // those two return, still newest first.
        assertEquals(listOf("c", "b", "a"), providerPkgs("boostedGames"))
        assertEquals(listOf("c", "a"), providerPkgs("boostedGames", "a", "c"))
    }

    @Test
    fun deleteWithArgsRemovesThoseAndWithoutArgsTheWholeTable() {
        for (table in listOf("boostedGames", "blackListGames", "whiteListApps")) {
            insert(table, "a", "b", "c")
            onWorker {
                // The first delete names a and removes one row; the delete with null args then
                // clears b and c and reports 2.
                assertEquals(table, 1, resolver.delete(providerUri(table), null, arrayOf("a")))
                assertEquals(table, 2, resolver.delete(providerUri(table), null, null))
            }
            assertEquals(table, emptyList<String>(), providerPkgs(table))
        }
    }

    @Test
    fun daoCountsLeaveTheRowsInPlace() {
        insert("boostedGames", "a")
        insert("blackListGames", "a", "b")
        insert("whiteListApps", "a", "b", "c")
        val db = DbHelper.getDatabase()
        onWorker {
            assertEquals(listOf(1, 2, 3), listOf(db.boostedGameDao().count(), db.blackListDAO().count(), db.whiteListDAO().count()))
        }
        assertEquals(listOf("a", "b", "c"), providerPkgs("whiteListApps").sorted())
    }

    @Test
    fun bulkInsertFillsTheBoostedAndBlackListsAndSkipsValuesWithoutPkg() {
        val values = arrayOf(pkgValues("a"), ContentValues(), pkgValues("b"))
        onWorker {
            // The empty ContentValues has no pkg, so each table that accepts the call stores only
            // a and b and reports 2.
            assertEquals(2, resolver.bulkInsert(providerUri("boostedGames"), values))
            assertEquals(2, resolver.bulkInsert(providerUri("blackListGames"), values))
        }
        assertEquals(listOf("a", "b"), providerPkgs("blackListGames").sorted())
        // whiteListApps refuses bulk inserts with IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) {
            onWorker { resolver.bulkInsert(providerUri("whiteListApps"), values) }
        }
    }

    @Test
    fun updateWritesTheRowWithTheIdOfTheValues() {
        insert("boostedGames", "a")
        val game = query("boostedGames", arrayOf("a")) { BoostedGame.fromCursor(it)!! }.single()
        game.followHand = 7
        onWorker {
            assertEquals(1, resolver.update(providerUri("boostedGames"), BoostedGame.toContentValues(game), null, null))
            // No row holds the bumped id, so the second update matches nothing, returns 0 and
            // leaves followHand at 7.
            game.id++
            assertEquals(0, resolver.update(providerUri("boostedGames"), BoostedGame.toContentValues(game), null, null))
        }
        assertEquals(7, onWorker { DbHelper.getDatabase().boostedGameDao().getByPkg("a")!!.followHand })
    }

    @Test
    fun applyBatchKeepsAllOperationsOrNone() {
        fun insertOp(table: String) = ContentProviderOperation.newInsert(providerUri(table)).withValues(pkgValues("a")).build()
        onWorker { resolver.applyBatch("com.xiaomi.gameboosterglobal.provider", arrayListOf(insertOp("blackListGames"), insertOp("whiteListApps"))) }
        assertEquals(listOf("a"), providerPkgs("whiteListApps"))

        assertThrows(IllegalArgumentException::class.java) {
            // The unknown table fails the second operation, and the boostedGames insert before it
            // is not kept, as the empty read below shows.
            onWorker { resolver.applyBatch("com.xiaomi.gameboosterglobal.provider", arrayListOf(insertOp("boostedGames"), insertOp("unknown"))) }
        }
        assertEquals(emptyList<String>(), providerPkgs("boostedGames"))
    }

    @Test
    fun preferenceCallStoresEachTypeInItsOwnFile() {
        val booster = object : RemotePrefs() { override fun getPrefName() = "gbg_booster" }
        common.putInt("int", 3)
        common.putBoolean("bool", true)
        common.putString("string", "x")
        common.putLong("long", 5L)
        assertEquals(listOf<Any>(3, true, "x", 5L),
            listOf(common.getInt("int", 0), common.getBoolean("bool", false), common.getString("string", ""), common.getLong("long", 0L)))
        // gbg_booster is a separate file, so the int written to gbg_common is not seen there and
        // the default 9 comes back.
        assertEquals(9, booster.getInt("int", 9))

        // The raw call sends a type code with the value on SET and again on GET; the answer Bundle
        // holds the value under the key's own name.
        callPreference("SET", "gbg_booster", "float") { putInt("type", 3); putFloat("value", 1.5f) }
        assertEquals(1.5f, callPreference("GET", "gbg_booster", "float") { putInt("type", 3) }!!.getFloat("float"))
        // The duplicate a is dropped, so the stored set reads back as a and b.
        callPreference("SET", "gbg_booster", "set") { putInt("type", 5); putStringArrayList("value", arrayListOf("a", "a", "b")) }
        val set = callPreference("GET", "gbg_booster", "set") { putInt("type", 5) }!!.getStringArrayList("set")!!
        assertEquals(listOf("a", "b"), set.sorted())
        assertNull(callPreference("GET", "gbg_other", "float") { putInt("type", 3) })
    }

    @Test
    fun preferenceCallAnswersContainsAndRemovesOrClears() {
        common.putInt("a", 1)
        common.putInt("b", 2)
        assertTrue(callPreference("CONTAINS", "gbg_common", "a")!!.getBoolean("a"))

        callPreference("REMOVE", "gbg_common", "a")
        // The default of true shows that the false really comes from the provider.
        assertFalse(callPreference("CONTAINS", "gbg_common", "a")!!.getBoolean("a", true))
        assertTrue(callPreference("CONTAINS", "gbg_common", "b")!!.getBoolean("b"))
        callPreference("CLEAR", "gbg_common", "b")
        // CLEAR sent with key b leaves b unset, so the default 0 is read back.
        assertEquals(0, common.getInt("b", 0))
    }
}
