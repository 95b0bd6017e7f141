/*
 * Holds one episode entry of a serial as Gson reads it. Every field, duration and isfree included,
 * is kept as a nullable string.
 */
package com.obdafen.teleflix.api.response.dramaSerial

import com.google.gson.annotations.SerializedName

data class Episodelist(
    @SerializedName("mediaid") val mediaid: String?,
    @SerializedName("title") val title: String?,
    @SerializedName("cp") val cp: String?,
    @SerializedName("duration") val duration: String?,
    @SerializedName("isfree") val isfree: String?,
    @SerializedName("image") val image: String?
)
