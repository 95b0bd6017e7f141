/*
 * Holds one package listed by getPackage: its pack_name and sub_pack code, with an optional
 * sub_text.
 */
package com.obdafen.teleflix.api.response.subscribtion

import com.google.gson.annotations.SerializedName

data class PackagesHistory(
    @SerializedName("pack_name") val pack_name: String,
    @SerializedName("sub_pack") val sub_pack: String,
    @SerializedName("sub_text") val sub_text: String?
)
