/*
 * Sends touch-event exception reports to the analytics singleton under two event names. Each
 * carries the source, the simple name of the class and the environment. Nothing is sent when
 * getInstance() returns null.
 */
package com.xiaomi.gameboosterglobal.statistics.events

import com.xiaomi.gameboosterglobal.statistics.core.AnalyticsManager

fun reportTouchEventException(source: String, claz: Class<*>, environment: String) {
    AnalyticsManager.getInstance()?.logEvent(
            "event_exception_intercept_touch_event",
            mapOf(
                    "exception_source" to source,
                    "exception_class" to claz.simpleName,
                    "exception_environment" to environment
            )
    )
}

fun reportProcessTouchEventException(source: String, claz: Class<*>, environment: String) {
    // Passes keys and values as alternating arguments rather than the map used above, so this call
    // goes through a different logEvent overload.
    AnalyticsManager.getInstance()?.logEvent(
            "event_exception_process_touch_event",
            "exception_source", source,
            "exception_class", claz.simpleName,
            "exception_environment", environment
    )
}
