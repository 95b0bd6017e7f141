/*
 * Holds the result string returned after the push token is sent.
 */
package com.obdafen.teleflix.api.response.notification

import com.google.gson.annotations.SerializedName

data class SendToken(
    @SerializedName("result") val result: String?
)
