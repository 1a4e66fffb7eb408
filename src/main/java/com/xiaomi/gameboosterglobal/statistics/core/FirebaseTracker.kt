/*
 * Sends events to Firebase Analytics and skips them whenever RegionUtils.isEuRegion reports true.
 * The FirebaseAnalytics instance and Crashlytics are set up on the first event, through
 * BaseTracker's lazy start. Each event's map is copied into a Bundle of string extras before
 * sending.
 */
package com.xiaomi.gameboosterglobal.statistics.core

import android.content.Context
import android.os.Bundle
import android.util.ArrayMap
import com.crashlytics.android.Crashlytics
import com.google.firebase.analytics.FirebaseAnalytics
import com.xiaomi.gameboosterglobal.util.RegionUtils
import io.fabric.sdk.android.Fabric

class FirebaseTracker(context: Context, type: String = "firebase") : BaseTracker(context, type) {

  private var analytics: FirebaseAnalytics? = null

  override fun initialize(config: AnalyticsConfig): Boolean {
    super.initialize(config)
    // Guards against a second initialize, so Fabric is set up at most once per tracker.
    if (analytics != null) {
      return true
    }
    // Obtain the FirebaseAnalytics instance.
    analytics = FirebaseAnalytics.getInstance(context)
    Fabric.with(Fabric.Builder(context).kits(Crashlytics()).build())
    return true
  }

  override fun onEvent(eventId: String) {
    if (RegionUtils.isEuRegion()) {
      return
    }
    super.onEvent(eventId)
    // A plain event is forwarded as a logEvent call with an empty map.
    logEvent(eventId, ArrayMap<String, String>())
  }

  override fun logEvent(eventId: String, data: Map<String, String>) {
    if (RegionUtils.isEuRegion()) {
      return
    }
    super.logEvent(eventId, data)
    val bundle = Bundle()
    for (entry in data.entries) {
      bundle.putString(entry.key, entry.value)
    }
    // If start found no config, analytics stays null and the event is dropped.
    analytics?.let { analytics ->
      runTask(LogEventTask(analytics, this, eventId, bundle))
    }
  }

  private class LogEventTask(
    private val analytics: FirebaseAnalytics,
    private val tracker: FirebaseTracker,
    private val eventId: String,
    private val bundle: Bundle
  ) : Runnable {
    override fun run() {
      analytics.logEvent(eventId, bundle)
    }

  }
}
