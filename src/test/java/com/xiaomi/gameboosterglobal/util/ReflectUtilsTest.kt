package com.xiaomi.gameboosterglobal.util

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class ReflectUtilsTest {

    @Test
    fun reachesStaticAndInstanceMembers() {
        assertEquals(42, ReflectUtils.invokeMethod(Int::class.javaObjectType, Int::class.java, "parseInt",
                arrayOf(String::class.java), arrayOf("42")))
        assertEquals(Int.MAX_VALUE, ReflectUtils.getStaticField(Int::class.javaObjectType, "MAX_VALUE", Int::class.java))
        assertEquals(3, ReflectUtils.invokeMethod("abc", "length", arrayOf()))
    }

    /** A member the system lacks throws, so that callers fall back (user id -10000, data off, no custom icon). */
    @Test
    fun missingMembersThrowForTheCallerToCatch() {
        assertThrows(NoSuchFieldException::class.java) {
            ReflectUtils.getStaticField(Any::class.java, "USER_CURRENT", Int::class.java)
        }
        assertThrows(NoSuchMethodException::class.java) {
            ReflectUtils.invokeMethod(Any(), "getMobileDataEnabled", arrayOf())
        }
        assertThrows(NoSuchFieldException::class.java) { ReflectUtils.getField(Any(), "extraNotification") }
    }
}
