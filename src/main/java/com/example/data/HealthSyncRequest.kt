/*
 * Body for a health sync call: a required token plus an optional date and metrics, each defaulting
 * to null. @Json maps camelCase properties to snake_case keys.
 */
package com.example.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class HealthSyncRequest(
    val token: String,
    val date: String? = null,
    val steps: Int? = null,
    @Json(name = "sleep_minutes") val sleepMinutes: Int? = null,
    @Json(name = "active_minutes") val activeMinutes: Int? = null,
    @Json(name = "heart_min") val heartMin: Int? = null,
    @Json(name = "heart_max") val heartMax: Int? = null,
    @Json(name = "heart_avg") val heartAvg: Int? = null,
    val calories: Int? = null,
    @Json(name = "weight_kg") val weightKg: Double? = null
)
