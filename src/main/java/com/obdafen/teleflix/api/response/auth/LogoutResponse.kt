/*
 * Holds one logout result: a result string and the changetext string.
 */
package com.obdafen.teleflix.api.response.auth

import com.google.gson.annotations.SerializedName

data class LogoutResponse(
    @SerializedName("result") val result: String?,
    @SerializedName("changetext") val changetext: String
)
