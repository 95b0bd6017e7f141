/*
 * Holds the details text that getInfo returns.
 */
package com.obdafen.teleflix.api.response.info

import com.google.gson.annotations.SerializedName

data class Info(
    @SerializedName("details") val details: String?
)
