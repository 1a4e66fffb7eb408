/*
 * Pairs a package name with two optional icon strings.
 */
package com.xiaomi.gameboosterglobal.bean

import com.xiaomi.gameboosterglobal.common.annotation.Keep

@Keep
data class IconInfo(val pkgName: String, val icon: String?, val lanIcon: String?)
