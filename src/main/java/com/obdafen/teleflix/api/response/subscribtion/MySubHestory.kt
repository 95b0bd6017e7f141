/*
 * Wraps the subscriptionlog array that myAccount returns; it is null if the key is absent.
 */
package com.obdafen.teleflix.api.response.subscribtion

import com.google.gson.annotations.SerializedName

data class MySubHestory(
    @SerializedName("subscriptionlog") val subscriptionlog: List<Subscriptionlog>?
)
