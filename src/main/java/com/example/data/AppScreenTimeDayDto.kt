/*
 * Holds one day of screen-time data whose JSON may spell keys in camelCase or snake_case; the
 * getters merge each twin pair and prefer the camelCase value.
 */
package com.example.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AppScreenTimeDayDto(
    val date: String? = null,
    val totalMinutes: Int? = null,
    @Json(name = "total_minutes") val totalMinutesSnake: Int? = null,
    val topApps: List<AppTopAppDto>? = null,
    @Json(name = "top_apps") val topAppsSnake: List<AppTopAppDto>? = null,
    val peakHour: Int? = null,
    @Json(name = "peak_hour") val peakHourSnake: Int? = null
) {
    val total: Int? get() = totalMinutes ?: totalMinutesSnake
    /**
     * Yields an empty list when both spellings are absent or null.
     */
    val apps: List<AppTopAppDto> get() = (topApps ?: topAppsSnake) ?: emptyList()
    val peak: Int? get() = peakHour ?: peakHourSnake
}

/** A row of api/screentime.php's history: the same day shape as the app summary's screen-time days. */
typealias ScreenTimeRowDto = AppScreenTimeDayDto
