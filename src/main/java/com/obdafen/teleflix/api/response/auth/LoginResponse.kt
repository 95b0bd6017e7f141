/*
 * Holds one login result as Gson reads it. Every field is nullable, so a key missing from the JSON
 * arrives as null rather than failing the parse.
 */
package com.obdafen.teleflix.api.response.auth

import com.google.gson.annotations.SerializedName

data class LoginResponse(
    @SerializedName("result") val result: String?,
    @SerializedName("token") val token: String?,
    @SerializedName("msisdn") val msisdn: String?,
    @SerializedName("play") val play: Int?,
    @SerializedName("packcode") val packcode: String?,
    @SerializedName("packtext") val packtext: String?,
    @SerializedName("concurrent") val concurrent: Int?,
    @SerializedName("currentversion") val currentversion: String?,
    @SerializedName("enforce") val enforce: Int?,
    @SerializedName("enforcetext") val enforcetext: String?,
    @SerializedName("audioad") val audioad: Boolean?,
    @SerializedName("consent") val consent: Int?,
    @SerializedName("consenturl") val consenturl: String?
)
