/*
 * Closes a nullable resource in cleanup code without letting an IOException escape; other
 * exception types still propagate.
 */
package com.xiaomi.gameboosterglobal.util

import java.io.Closeable
import java.io.IOException

object CloseUtils {

    /**
     * Closes the stream if there is one; an IOException from close is ignored.
     */
    fun closeQuietly(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (ignored: IOException) {
        }
    }
}
