/*
 * Holds an app's display name alongside its package name.
 */
package com.xiaomi.gameboosterglobal.common.model

class AppInfo(val name: String, val pkg: String)
