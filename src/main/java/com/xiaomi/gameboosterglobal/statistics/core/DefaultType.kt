/*
 * Holds the type string that XiaomiTracker passes during its initialize call.
 */
package com.xiaomi.gameboosterglobal.statistics.core

object DefaultType {
  val defaultType = "default"
}
