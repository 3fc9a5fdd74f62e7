/*
 * Holds one screen-time response whose values may arrive under camelCase or snake_case keys. Its
 * getters merge each pair into one value, and the list getters fall back to empty lists.
 */
package com.example.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AppScreenTimeDto(
    val date: String? = null,
    val totalMinutes: Int? = null,
    @Json(name = "total_minutes") val totalMinutesSnake: Int? = null,
    val topApps: List<AppTopAppDto>? = null,
    @Json(name = "top_apps") val topAppsSnake: List<AppTopAppDto>? = null,
    val peakHour: Int? = null,
    @Json(name = "peak_hour") val peakHourSnake: Int? = null,
    val today: AppScreenTimeDayDto? = null,
    val todayMinutes: Int? = null,
    val yesterdayMinutes: Int? = null,
    val averageMinutes: Int? = null,
    val rows: List<AppScreenTimeDayDto>? = null
) {
    /**
     * The camelCase value wins whenever it is non-null. For example, totalMinutes 0 with
     * total_minutes 45 gives 0.
     */
    val total: Int? get() = totalMinutes ?: totalMinutesSnake
    val apps: List<AppTopAppDto> get() = topApps ?: topAppsSnake ?: emptyList()
    val peak: Int? get() = peakHour ?: peakHourSnake
    
    val todayRow: AppScreenTimeDayDto? get() = today
    /**
     * Tries the nested today row's camel total, then its snake total, and uses the flat
     * todayMinutes only when both are null or today is absent.
     */
    val todayTotal: Int? get() = today?.totalMinutes ?: today?.totalMinutesSnake ?: todayMinutes
    val yesterdayTotal: Int? get() = yesterdayMinutes
    val average: Int? get() = averageMinutes
    val history: List<AppScreenTimeDayDto> get() = rows ?: emptyList()
}
