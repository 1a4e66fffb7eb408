/*
 * Turns a flat list of name and value arguments into an ordered map for the trackers, and turns a
 * map back into one log line.
 */
package com.xiaomi.gameboosterglobal.statistics.core

/**
 * Event parameters in the form the trackers take: a map of names to values.
 */
object EventParams {

  /**
   * Reads the arguments as name, value, name, value... For example, ("a", "1", "b", "2") gives
   * {a=1, b=2}; a last name without a value is dropped.
   */
  fun toMap(vararg params: String): Map<String, String> {
    val map = LinkedHashMap<String, String>()
    for (i in 0 until params.size - 1 step 2) {
      // A repeated name keeps its first position in the LinkedHashMap but takes the later value:
      // ("a", "1", "a", "2") gives {a=2}.
      map[params[i]] = params[i + 1]
    }
    return map
  }

  /**
   * One line for the log, e.g. "a=1,b=2".
   */
  fun format(data: Map<String, String>): String {
    return data.entries.joinToString(",")
  }
}
