/*
 * Looks up per-key defaults and maxima in two fixed maps keyed by the three setting names.
 */
package com.xiaomi.gameboosterglobal.util

/**
 * Defaults and maxima of the per-game touch settings. A BoostedGame holds -1 for a value the user
 * never set, and the settings screen then shows the default here. The edge range is a level of
 * FourSwitchSeekBar, 0 to 3; the other two are seek bar positions from 0 to their maximum.
 */
object GameSettingsDefaults {
    private const val FOLLOW_HAND_TOLERANCE = "follow_hand_tolerance"
    private const val FINGER_UP_THRESHOLD = "finger_up_threshold"
    private const val EDGE_RANGE = "edge_range"

    /**
     * For edge_range the screen shows level 1 within 0..3, and both touch values start at 5 of 10.
     */
    private val defaultValues = mapOf(FOLLOW_HAND_TOLERANCE to 5, FINGER_UP_THRESHOLD to 5, EDGE_RANGE to 1)
    private val maxValues = mapOf(FOLLOW_HAND_TOLERANCE to 10, FINGER_UP_THRESHOLD to 10, EDGE_RANGE to 3)

    /**
     * These accessors hand out the private names, so callers can look values up without spelling
     * the strings themselves.
     */
    fun followHandToleranceKey() = FOLLOW_HAND_TOLERANCE

    fun fingerUpThresholdKey() = FINGER_UP_THRESHOLD

    fun edgeRangeKey() = EDGE_RANGE

    /**
     * -1 for a key with no default, which the screen takes as unset.
     */
    fun getDefaultValue(key: String): Int = defaultValues[key] ?: -1

    /**
     * -1 for a key with no maximum, which disables its seek bar.
     */
    fun getMaxValue(key: String): Int = maxValues[key] ?: -1
}
