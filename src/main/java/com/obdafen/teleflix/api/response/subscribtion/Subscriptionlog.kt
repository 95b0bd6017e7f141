/*
 * Holds one row of the account history: pack, purpose, datetime and amount, all kept as nullable
 * strings from the JSON.
 */
package com.obdafen.teleflix.api.response.subscribtion

import com.google.gson.annotations.SerializedName

data class Subscriptionlog(
    @SerializedName("pack") val pack: String?,
    @SerializedName("purpose") val purpose: String?,
    @SerializedName("datetime") val datetime: String?,
    @SerializedName("amount") val amount: String?
)
