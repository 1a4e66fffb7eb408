/*
 * Glide model naming the package whose app icon should be loaded.
 */
package com.xiaomi.gameboosterglobal.common.glide

data class AppIcon(val pkg: String)
