/*
 * Holds the reply of both signUp and forgotPassword: a result and its message.
 */
package com.obdafen.teleflix.api.response.auth

import com.google.gson.annotations.SerializedName

data class SignupResponse(
    @SerializedName("result") val result: String?,
    @SerializedName("message") val message: String
)
