/*
 * Holds one page of the account's list as a nullable list of Content.
 */
package com.obdafen.teleflix.api.response.myList

import com.google.gson.annotations.SerializedName
import com.obdafen.teleflix.api.response.homeView.Content

data class MyList(
    @SerializedName("contents") val contents: List<Content>?
)
