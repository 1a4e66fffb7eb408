/*
 * Wraps android.util.Log behind a fixed on/off switch, and because debugEnabled is false, every
 * logging method returns before writing anything. Each message is the describe() text of the main
 * value followed by Arrays.toString of the extra arguments.
 */
package com.xiaomi.gameboosterglobal.util

import android.text.TextUtils
import android.util.Log

import java.util.Arrays

object GameLog {
    private val debugEnabled: Boolean = false

    fun isDebugEnabled(): Boolean {
        return debugEnabled
    }

    // Log Message
    fun logMessage(msg: Any) {
        // Goes through logDebug, so the same switch gates it.
        logDebug("GameBoosterGlobal", describe(msg))
    }

    fun logErrorMessage(msg: Any) {
        logError("GameBoosterGlobal", describe(msg))
    }

    // Log Warning
    fun logWarning(tag: String, logMe: Any, vararg args: Any?) {
        if (!debugEnabled) return
        // With no extra args this appends "[]", so logWarning("T", "x") would write "x[]".
        Log.w(tag, describe(logMe) + Arrays.toString(args))
    }

    // Log ERROR
    fun logError(tag: String, logMe: Any, vararg args: Any?) {
        if (!debugEnabled) return
        Log.e(tag, describe(logMe) + Arrays.toString(args))
    }

    fun logErrorWithThrowable(
        tag: String,
        logMe: Any,
        ex: Throwable,
        vararg args: Any?,
    ) {
        if (!debugEnabled) return
        Log.e(tag,
            describe(logMe) + "Throwable:" + ex + ",Args:" + Arrays.toString(args))
    }

    // log DEBUG
    fun logDebug(tag: String, logMe: Any, vararg args: Any?) {
        if (!debugEnabled) return
        Log.d(tag, describe(logMe) + Arrays.toString(args))
    }

    // Log INFO
    fun logInfo(tag: String, logMe: Any, vararg args: Any?) {
        if (!debugEnabled) return
        Log.i(tag, describe(logMe) + Arrays.toString(args))
    }

    // Description of the object so we won't face null exception
    private fun describe(o: Any?): String {
        if (o == null) {
            return "null"
        }
        return if (TextUtils.isEmpty(o.toString()))
            "empty"
        else
            o.toString()
    }
}
