/*
 * Wraps Java reflection in three forms: static calls, calls on an instance, and public field
 * reads; results come back as Any or as an unchecked cast to the caller's type.
 */
package com.xiaomi.gameboosterglobal.util

/**
 * Reaches public members that the SDK hides or that only some system builds have. Every lookup or
 * call that fails throws (NoSuchMethodException, NoSuchFieldException, the target's own exception
 * wrapped in InvocationTargetException, ...); callers catch it and fall back.
 */
object ReflectUtils {

    /**
     * Calls the static method name(paramTypes) of clazz.
     */
    fun invokeMethod(clazz: Class<*>, name: String, paramTypes: Array<Class<*>>, args: Array<out Any?>): Any? {
        // getMethod finds only public methods, inherited ones included; invoke with a null
        // receiver works only for static methods, and an instance method throws
        // NullPointerException.
        return clazz.getMethod(name, *paramTypes).invoke(null, *args)
    }

    /**
     * As above; returnType only types the result.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> invokeMethod(clazz: Class<*>, returnType: Class<T>, name: String,
                         paramTypes: Array<Class<*>>, args: Array<out Any?>): T {
        // The cast is unchecked after erasure, so a wrong type fails with ClassCastException where
        // the caller uses the result, not here.
        return invokeMethod(clazz, name, paramTypes, args) as T
    }

    /**
     * Calls the method name(paramTypes) on target.
     */
    fun invokeMethod(target: Any, name: String, paramTypes: Array<Class<*>>, vararg args: Any?): Any? {
        // The lookup uses the runtime class of target, so a public method declared only on a
        // subclass is still found.
        return target.javaClass.getMethod(name, *paramTypes).invoke(target, *args)
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> getStaticField(clazz: Class<*>, name: String, type: Class<T>): T {
        // Here too the type argument has no effect at runtime, and a mismatch surfaces at the
        // caller.
        return clazz.getField(name).get(null) as T
    }

    /**
     * A field that holds null throws as well, since callers use the value.
     */
    fun getField(target: Any, name: String): Any {
        return target.javaClass.getField(name).get(target)
    }
}
