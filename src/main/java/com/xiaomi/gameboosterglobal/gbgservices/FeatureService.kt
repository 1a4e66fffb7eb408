/*
 * Lifecycle contract shared by every feature service: restore, isSupported, start, stop.
 */
package com.xiaomi.gameboosterglobal.gbgservices

abstract class FeatureService {

    abstract fun restore()

    abstract fun isSupported(): Boolean

    abstract fun start()

    abstract fun stop()

}
