/*
 * Reply with a success flag, an optional HealthSyncData payload and optional error text.
 */
package com.example.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class HealthSyncResponse(
    val ok: Boolean,
    val data: HealthSyncData? = null,
    val error: String? = null
)
