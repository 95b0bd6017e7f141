/*
 * Holds a JSON response parsed by Gson, with each field bound to the key named in its
 * @SerializedName annotation.
 */
package com.obdafen.teleflix.api.response.subscribtion

import com.google.gson.annotations.SerializedName

data class UnSubResponse(
    @SerializedName("userinfo")
    val userinfo: Int,
    @SerializedName("response")
    val response: String,
    @SerializedName("userdetail")
    val userdetail: String,

    @SerializedName("play")
    val play: Int
)
