/*
 * The tracker AnalyticsManager always adds first; it forwards events to the statistics SDK using
 * the stored app id, key and default type. Each record call starts the tracker if needed. It then
 * picks one of two SDK calls, depending on whether RegionUtils.isEuRegion reports true.
 */
package com.xiaomi.gameboosterglobal.statistics.core

import android.content.Context
import com.xiaomi.gameboosterglobal.util.GameLog
import com.xiaomi.gameboosterglobal.util.RegionUtils
import com.xiaomi.mistatistic.sdk.d_2
import com.xiaomi.mistatistic.sdk.e

class XiaomiTracker(context: Context) : BaseTracker(context, "xiaomi") {

  companion object XiaomiCompanion {
    private var appId = "YOUR_MI_STAT_APP_ID"
    private var appKey = "YOUR_MI_STAT_APP_KEY"
  }

  override fun initialize(config: AnalyticsConfig): Boolean {
    // An exception from this call is swallowed, and the calls after it still run.
    try {
      d_2.a(context, appId, appKey, DefaultType.defaultType)
    } catch (ignored: Exception) {
    }
    d_2.b(true)
    e.b()
    d_2.a(false)
    return true
  }

  fun recordEvent(category: String, key: String) {
    startIfNeeded()
    // runTask runs the task synchronously on the calling thread.
    runTask(Runnable {
      if (RegionUtils.isEuRegion()) {
        d_2.b(category, key)
      } else {
        d_2.a(category, key)
      }

      GameLog.logDebug(
        javaClass.simpleName,
        "onEvent: $key"
      )
    });
  }

  fun recordEvent(category: String, key: String, params: Map<String, String>) {
    startIfNeeded()
    runTask(Runnable {
      if (RegionUtils.isEuRegion()) {
        d_2.b(category, key, params)
      } else {
        d_2.a(category, key, params)
      }

      GameLog.logDebug(javaClass.simpleName, "onEvent: $key")
    });
  }

  override fun onEvent(eventId: String) {
    super.onEvent(eventId)
    // The inherited onEvent has already started the tracker, so startIfNeeded inside recordEvent
    // returns at once.
    recordEvent("", eventId)
    GameLog.logDebug(javaClass.simpleName, "onEvent: $eventId" )
  }

  override fun logEvent(eventId: String, data: Map<String, String>) {
    super.logEvent(eventId, data)
    recordEvent("", eventId, data)
    GameLog.logDebug(javaClass.simpleName, "onEvent: $eventId data=${EventParams.format(data)}")
  }
}
