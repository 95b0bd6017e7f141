package com.obdafen.teleflix.api.response.contentDetails

import com.google.gson.annotations.SerializedName

/**
 * episodelist holds one "title;contentid" line per episode of a serial.
 */
data class ContentDetails(
    @SerializedName("id") val id: String?,
    @SerializedName("name") val name: String?,
    @SerializedName("catcode") val catcode: String?,
    @SerializedName("genre") val genre: String?,
    @SerializedName("length2") val length2: String?,
    @SerializedName("cp") val cp: String?,
    @SerializedName("info") val info: String?,
    @SerializedName("image_location") val imageLocation: String?,
    @SerializedName("url") val url: String?,
    @SerializedName("urlpreview") val urlpreview: String?,
    @SerializedName("freecontent") val freecontent: Int?,
    @SerializedName("mylist") val mylist: Int?,
    @SerializedName("rating") val rating: String?,
    @SerializedName("sharable") val sharable: String?,
    @SerializedName("episodelist") val episodelist: String?
)
