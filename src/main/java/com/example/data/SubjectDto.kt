/*
 * Per-subject study figures with six required fields, while recentTopics may be absent or null.
 */
package com.example.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SubjectDto(
    val title: String,
    val minutesToday: Int,
    val minutesThisWeek: Int,
    val totalSessions: Int,
    val averageSessionMinutes: Int,
    val longestSessionMinutes: Int,
    val recentTopics: List<String>?
)
