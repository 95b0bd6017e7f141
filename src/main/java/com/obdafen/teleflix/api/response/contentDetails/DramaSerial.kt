/*
 * Holds a serial's episodes and its similar items, as getDramaSerial returns them. Either list is
 * null when its key is absent.
 */
package com.obdafen.teleflix.api.response.contentDetails

import com.google.gson.annotations.SerializedName
import com.obdafen.teleflix.api.response.dramaSerial.Episodelist
import com.obdafen.teleflix.api.response.homeView.Content

data class DramaSerial(
    @SerializedName("episodelist") val episodelist: List<Episodelist>?,
    @SerializedName("similar") val similar: List<Content>?
)
