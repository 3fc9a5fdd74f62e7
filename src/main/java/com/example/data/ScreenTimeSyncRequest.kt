/*
 * Request body for a screen-time sync, with snake_case JSON keys; only token and totalMinutes lack
 * defaults, so every other key may be omitted.
 */
package com.example.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ScreenTimeSyncRequest(
    val token: String,
    val date: String? = null,
    @Json(name = "total_minutes") val totalMinutes: Int,
    @Json(name = "top_apps") val topApps: List<TopAppDto> = emptyList(),
    @Json(name = "peak_hour") val peakHour: Int? = null,
)
