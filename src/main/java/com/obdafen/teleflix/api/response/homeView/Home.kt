/*
 * Gson maps one category block of the homeView response into Home, whose contents list holds the
 * nested Content items of that category.
 */
package com.obdafen.teleflix.api.response.homeView

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * contents is null rather than an empty list when the key is missing, so callers must check it
 * before iterating.
 */
data class Home(
    @Expose
    @SerializedName("catcode")
    var catcode: String?,
    @Expose
    @SerializedName("maincategory")
    var maincategory: String?,
    @Expose
    @SerializedName("catname")
    var catname: String?,
    @Expose
    @SerializedName("contenttype")
    var contenttype: String?,
    @Expose
    @SerializedName("contentviewtype")
    var contentviewtype: String?,
    @Expose
    @SerializedName("tc")
    var tc: String?,
    @Expose
    @SerializedName("dt")
    var dt: String?,
    @Expose
    @SerializedName("contents")
    var contents: List<Content>?
)
