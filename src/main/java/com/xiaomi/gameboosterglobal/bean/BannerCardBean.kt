/*
 * Gson-mapped banner card, with each property bound to the JSON key of the same name.
 */
package com.xiaomi.gameboosterglobal.bean

import com.google.gson.annotations.SerializedName
import com.xiaomi.gameboosterglobal.common.annotation.Keep

@Keep
data class BannerCardBean(

    @SerializedName("cover") val cover: String = "",

    @SerializedName("buttonText") val buttonText: String = "",

    @SerializedName("buttonColor") val buttonColor: String = "",

    @SerializedName("icon") val icon: String = "",

    @SerializedName("link") val link: String = "",

    @SerializedName("gameList") val gameList: MutableList<GameListItem>?,

    @SerializedName("linkType") val linkType: Int = 0,

    @SerializedName("id") val id: Int = 0,

    @SerializedName("type") val type: Int = 0,

    @SerializedName("title") val title: String = "",

    @SerializedName("loadImage") val loadImage: String = ""
)
