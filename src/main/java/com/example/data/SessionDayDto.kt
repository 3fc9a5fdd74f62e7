/*
 * Holds one day's session figures, every field nullable and defaulting to null.
 */
package com.example.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SessionDayDto(
    val date: String? = null,
    val label: String? = null,
    val weekday: String? = null,
    val dateLabel: String? = null,
    val minutes: Int? = null,
    val sessions: Int? = null
) {
    /**
     * Prefers weekday, falling back to label.
     */
    val dayName: String?
        get() = weekday ?: label
}
