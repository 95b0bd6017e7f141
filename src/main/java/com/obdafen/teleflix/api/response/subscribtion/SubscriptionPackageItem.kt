/*
 * Exposes getPackage's packages array under the Kotlin name packagesHistoryItem.
 */
package com.obdafen.teleflix.api.response.subscribtion

import com.google.gson.annotations.SerializedName

data class SubscriptionPackageItem(
    @SerializedName("packages") val packagesHistoryItem: List<PackagesHistory>
)
