/*
 * One game entry in a banner card's gameList. If it is built without arguments, its strings
 * default to empty and its numbers to zero.
 */
package com.xiaomi.gameboosterglobal.bean

import com.google.gson.annotations.SerializedName
import com.xiaomi.gameboosterglobal.common.annotation.Keep

@Keep
data class GameListItem(

    @SerializedName("score") val score: String = "",

    @SerializedName("gameLink") val gameLink: String = "",

    @SerializedName("icon") val icon: String = "",

    @SerializedName("name") val name: String = "",

    @SerializedName("gameLinkType") val gameLinkType: Int = 0,

    @SerializedName("id") val id: Int = 0,

    @SerializedName("desc") val desc: String = ""
)
