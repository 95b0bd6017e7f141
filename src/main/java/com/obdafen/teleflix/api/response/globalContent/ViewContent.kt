package com.obdafen.teleflix.api.response.globalContent

import com.google.gson.annotations.SerializedName
import com.obdafen.teleflix.api.response.homeView.Content

/**
 * One page of a category, a search or the movie list. Gson fills contents with a mutable list.
 */
data class ViewContent(
    @SerializedName("contents") val contents: MutableList<Content>?
)
