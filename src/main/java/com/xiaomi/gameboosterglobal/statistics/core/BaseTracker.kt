/*
 * Base for trackers that start lazily: the config stored by setConfig is passed to initialize on
 * the first event. Subclasses override initialize and the event methods, calling super so the
 * start happens.
 */
package com.xiaomi.gameboosterglobal.statistics.core

import android.content.Context
import com.xiaomi.gameboosterglobal.util.GameLog
import java.util.concurrent.atomic.AtomicBoolean

abstract class BaseTracker(val context: Context, private val type: String) {

  private var config: AnalyticsConfig? = null

  private val started = AtomicBoolean(false)

  open fun start() {
    // Without a config this does nothing and the tracker stays unstarted. The flag is set before
    // initialize runs, so startIfNeeded never retries an initialize that failed.
    config?.let {
      started.set(true)
      initialize(it)
    }
  }

  open fun isStarted(): Boolean {
    return started.get()
  }

  fun runTask(task: Runnable) {
    task.run()
  }

  protected open fun initialize(config: AnalyticsConfig): Boolean {
    return false
  }

  protected fun startIfNeeded() {
    if (isStarted()) {
      return
    }
    start()
  }

  open fun setConfig(config: AnalyticsConfig) {
    this.config = config
  }

  open fun onEvent(eventId: String) {
    startIfNeeded()
    GameLog.logDebug(javaClass.simpleName, "onEvent: $eventId")
  }

  open fun logEvent(eventId: String, data: Map<String, String>) {
    startIfNeeded()
    GameLog.logDebug(javaClass.simpleName, "onEvent: $eventId data=${EventParams.format(data)}")
  }

}
