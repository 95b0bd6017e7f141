/*
 * Holds the status and message of both the OTP request and its verification.
 */
package com.obdafen.teleflix.api.response.otp

import com.google.gson.annotations.SerializedName

data class OtpRequestResponse(
    @SerializedName("status") val status: String?,
    @SerializedName("message") val message: String?
)
