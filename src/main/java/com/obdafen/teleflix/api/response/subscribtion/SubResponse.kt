/*
 * Holds one instant-subscription reply: a play value and a response text.
 */
package com.obdafen.teleflix.api.response.subscribtion

import com.google.gson.annotations.SerializedName

data class SubResponse(
    @SerializedName("play") val play: Int?,
    @SerializedName("response") val response: String?
)
