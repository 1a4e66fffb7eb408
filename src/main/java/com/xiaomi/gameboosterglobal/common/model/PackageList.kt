/*
 * Gson model whose nullable pkgs list is read from the "pkgs" JSON field.
 */
package com.xiaomi.gameboosterglobal.common.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PackageList {
    @Expose
    @SerializedName("pkgs")
    val pkgs: List<String>? = null
}
