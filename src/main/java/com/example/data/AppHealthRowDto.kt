/*
 * Holds one row of date, steps and sleep data; sleep takes sleepMinutes when it is non-null,
 * otherwise the sleep_minutes value.
 */
package com.example.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AppHealthRowDto(
    val date: String? = null,
    val steps: Int? = null,
    val sleepMinutes: Int? = null,
    @Json(name = "sleep_minutes") val sleepMinutesSnake: Int? = null
) {
    val sleep: Int? get() = sleepMinutes ?: sleepMinutesSnake
}
