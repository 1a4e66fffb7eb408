package com.xiaomi.gameboosterglobal.common.annotation

/**
 * The support library's Keep, under the name the beans import: it tells a code shrinker to keep
 * the classes that Gson fills by field name.
 */
typealias Keep = android.support.annotation.Keep
