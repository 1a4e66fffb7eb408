/*
 * Creates the shared AnalyticsManager once, with DefaultConfig and an extra FirebaseTracker.
 */
package com.xiaomi.gameboosterglobal.statistics.core

import android.content.Context

fun setUp(context: Context) {
  AnalyticsManager.init(
    context,
    DefaultConfig(),
    FirebaseTracker(
      context))
}
