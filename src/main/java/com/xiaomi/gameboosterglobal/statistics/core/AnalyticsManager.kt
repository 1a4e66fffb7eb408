/*
 * Holds one process-wide manager that fans every event out to its trackers: XiaomiTracker first,
 * then the extra trackers in argument order. The companion's init builds the manager, gives each
 * tracker the config, and only then publishes it. Because of that order, getInstance returns
 * either null or a configured manager. A second init call is ignored, along with its config and
 * trackers.
 */
package com.xiaomi.gameboosterglobal.statistics.core

import android.content.Context

class AnalyticsManager(context: Context, vararg extraTrackers: BaseTracker) {

  private val trackers = arrayListOf<BaseTracker>()
  @Volatile
  private var started = false


  init {
    trackers.add(XiaomiTracker(context))
    if (extraTrackers.isNotEmpty()) {
      trackers.addAll(extraTrackers.toList())
    }
  }

  fun configure(config: AnalyticsConfig) {
    for (tracker in trackers) {
      try {
        tracker.setConfig(config)
      } catch (e: Exception) {
        e.printStackTrace()
      }

    }
    started = true
  }

  fun onEvent(eventId: String) {
    if (!started) {
      return
    }
    for (tracker in trackers) {
      // Exceptions from trackers are not caught here, so one failure skips every tracker after it.
      tracker.onEvent(eventId)
    }
  }

  fun logEvent(eventId: String, vararg param: String) {
    if (!started) {
      return
    }
    logEvent(eventId, EventParams.toMap(*param))
  }

  fun logEvent(eventId: String, data: Map<String, String>) {
    if (!started) {
      return
    }
    for (tracker in trackers) {
      tracker.logEvent(eventId, data)
    }
  }

  companion object ManagerCompanion {
    private var instance: AnalyticsManager? = null

    @Synchronized
    fun getInstance(): AnalyticsManager? {
      return instance
    }

    private fun setInstance(manager: AnalyticsManager) {
      instance = manager
    }

    @Synchronized
    fun init(context: Context, config: AnalyticsConfig, vararg extraTrackers: BaseTracker) {
      if (getInstance() != null) {
        return
      }
      AnalyticsManager(context, *extraTrackers).let {
        it.configure(config)
        setInstance(it)
      }
    }
  }
}
