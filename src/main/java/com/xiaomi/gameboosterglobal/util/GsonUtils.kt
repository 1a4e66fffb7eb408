/*
 * Keeps one shared Gson instance with thin helpers around it. fromJson turns any parse failure
 * into a null result after printing the stack trace and logging it.
 */
package com.xiaomi.gameboosterglobal.util

import com.google.gson.Gson

object GsonUtils {
    private val gson = Gson()
    fun getGson(): Gson {
        return gson
    }
    object JsonHelper {
        fun <T> fromJson(json: String, cls: Class<T>): T? {
            try {
                return getGson().fromJson<T>(json, cls)
            } catch (e: Exception) {
                e.printStackTrace()
                GameLog.logError("GsonUtils", e)
                return null
            }

        }

        fun toJson(`object`: Any): String {
            return getGson().toJson(`object`)
        }

    }
}
