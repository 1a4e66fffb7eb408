/*
 * Memberless marker type handed to trackers through setConfig and initialize.
 */
package com.xiaomi.gameboosterglobal.statistics.core

interface AnalyticsConfig {
  companion object
}
