/*
 * Reads and edits a white list of package names held by the app's content provider under
 * whiteListApps. Reads run on the caller's thread and return the pkg column of every row; writes
 * are launched on a coroutine dispatcher and return the Job. Failures on either side are logged,
 * not thrown.
 */
package com.xiaomi.gameboosterglobal.common.manager

import android.content.ContentResolver
import android.content.ContentValues
import android.net.Uri
import com.xiaomi.gameboosterglobal.common.app.GameApp
import com.xiaomi.gameboosterglobal.util.GameLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

object WhiteListManager {

    private val TAG = WhiteListManager::class.java.simpleName

    /**
     * Returns an empty list when the query yields null or fails at once; rows read before a later
     * failure are kept.
     */
    fun getWhiteList(): List<String> {
        val result = ArrayList<String>()
        try {
            GameApp.getApplication().contentResolver.query(
                buildWhiteListUri(), null, null, null, null
            )?.use { cursor ->
                while (cursor.moveToNext()) {
                    val packageName: String = cursor.getString(
                        cursor.getColumnIndex("pkg")
                    )
                    result.add(packageName)
                }
            }
        } catch (e: Exception) {
            GameLog.logErrorWithThrowable(TAG, "load white list apps failed", e)
        }

        return result
    }

    /**
     * Enable inserts a row holding pkg; disable passes pkg only as a selection argument with a
     * null selection, leaving matching to the provider.
     */
    fun updateWhiteList(pkg: String, enable: Boolean): Job {
        return CoroutineScope(GameApp.multiThreadDispatcherLazy).launch {
            val resolver = GameApp.getApplication().contentResolver
            val contentUri = buildWhiteListUri()
            try {
                if (enable) {
                    val values = ContentValues().apply {
                        put("pkg", pkg)
                    }
                    resolver.insert(contentUri, values)
                } else {
                    resolver.delete(contentUri, null, arrayOf(pkg))
                }
            } catch (e: Exception) {
                GameLog.logErrorWithThrowable(
                        TAG, "update white list failed", e)
            }
        }
    }

    /**
     * Builds a fresh Uri on each call.
     */
    private fun buildWhiteListUri(): Uri {
        return Uri.Builder().apply {
            scheme(ContentResolver.SCHEME_CONTENT)
            authority("com.xiaomi.gameboosterglobal.provider")
            path("whiteListApps")
        }.build()
    }


}
