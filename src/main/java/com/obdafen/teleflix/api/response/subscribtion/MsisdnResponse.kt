/*
 * Holds one entry of getMsisdn's array: the number the network reports, with its info text,
 * network name and the other lookup fields, all as nullable strings.
 */
package com.obdafen.teleflix.api.response.subscribtion

import com.google.gson.annotations.SerializedName

data class MsisdnResponse(
    @SerializedName("msisdn") val msisdn: String?,
    @SerializedName("infotext") val infotext: String?,
    @SerializedName("network") val network: String?,
    @SerializedName("hlrurl") val hlrurl: String?,
    @SerializedName("hlr") val hlr: String?,
    @SerializedName("ip") val ip: String?,
    @SerializedName("cc") val cc: String?
)
