/*
 * Gson maps one JSON content item into Content, binding each key named in @SerializedName to one
 * property. Home objects carry lists of these items in their contents field.
 */
package com.obdafen.teleflix.api.response.homeView

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Content(
    @Expose
    @SerializedName("contentid")
    var contentid: String?,
    @Expose
    @SerializedName("name")
    var name: String?,
    @Expose
    @SerializedName("catcode")
    var catcode: String?,
    @Expose
    @SerializedName("size")
    var size: Int?,
    @Expose
    @SerializedName("image_location")
    var imageLocation: String?,
    @Expose
    @SerializedName("duration")
    var duration: String?,
    @Expose
    @SerializedName("cp")
    var cp: String?,
    @Expose
    @SerializedName("genre")
    var genre: String?,
    @Expose
    @SerializedName("catname")
    var catname: String?,
    @Expose
    @SerializedName("isfree")
    var isfree: String?,
    @Expose
    @SerializedName("url")
    var url: String?,
    @Expose
    @SerializedName("length")
    var length: String?,
    @Expose
    @SerializedName("lengthinsec")
    var lengthinsec: Int?,
    @Expose
    @SerializedName("watched")
    var watched: Int?,
    @Expose
    @SerializedName("playposition")
    var playposition: String?,
    @SerializedName("image_location_ssl")
    var imageLocationSsl: String?,
    @Expose
    @SerializedName("Information_in_YouTube")
    var informationInYouTube: String?
)
