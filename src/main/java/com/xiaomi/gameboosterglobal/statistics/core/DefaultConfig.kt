/*
 * Plain AnalyticsConfig with no members, the one setUp passes to the manager.
 */
package com.xiaomi.gameboosterglobal.statistics.core

class DefaultConfig : AnalyticsConfig
