/*
 * Moshi DTO that accepts several health payload shapes, where one figure may arrive nested under
 * today, as a today-prefixed field, or flat in camelCase or snake_case.
 */
package com.example.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AppHealthDto(
    val date: String? = null,
    val sleepMinutes: Int? = null,
    @Json(name = "sleep_minutes") val sleepMinutesSnake: Int? = null,
    val steps: Int? = null,
    val activeMinutes: Int? = null,
    val heartMin: Int? = null,
    val heartMax: Int? = null,
    val heartAvg: Int? = null,
    val calories: Int? = null,
    val weightKg: Double? = null,
    val today: AppHealthTodayDto? = null,
    val todaySleepMinutes: Int? = null,
    val todaySteps: Int? = null,
    val averageSleepMinutes: Int? = null,
    val rows: List<AppHealthRowDto>? = null
) {
    /**
     * Returns the first non-null source in order. For example, if only sleep_minutes is 420,
     * sleepToday is 420.
     */
    val sleepToday: Int? get() = today?.sleepMinutes ?: todaySleepMinutes ?: sleepMinutes ?: sleepMinutesSnake
    val stepsToday: Int? get() = today?.steps ?: todaySteps ?: steps
    val avgSleep: Int? get() = averageSleepMinutes
}
