/*
 * Moshi-serialized holder for one optional date string, null by default.
 */
package com.example.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class HealthSyncData(
    val date: String? = null
)
