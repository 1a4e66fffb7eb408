/*
 * Reads two values from UserHandle through ReflectUtils, once, when the object is first
 * initialised: the current-user constant and this process's user id. If reflection throws, each
 * value keeps a fallback.
 */
package com.xiaomi.gameboosterglobal.util

import android.os.UserHandle

object UserHandleHelper {
    val currentUserId: Int
    private val myUserId: Int
    private const val USER_NULL = -2
    init {
        // Both ids fall back to -10000 when the reflective lookup fails
        currentUserId = try {
            (ReflectUtils.getStaticField(UserHandle::class.java, "USER_CURRENT", Int::class.java) as Number).toInt()
        }catch (e: Exception) {
            -10000
        }

        // myUserId is invoked as a method that takes no arguments and returns an int.
        myUserId = try {
            (ReflectUtils.invokeMethod(UserHandle::class.java, Int::class.java, "myUserId", arrayOf<Class<*>>(), arrayOf<Any>()) as Number).toInt()
        }catch (e: Exception) {
            -10000
        }
    }
}
