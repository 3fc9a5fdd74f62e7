/*
 * Holds ok, todayMinutes and streak as required values; the rest are nullable, and only
 * hourlyToday defaults to null.
 */
package com.example.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DashboardResponse(
    val ok: Boolean,
    val profile: ProfileDto?,
    val todayMinutes: Int,
    val streak: Int,
    val subjects: List<SubjectDto>?,
    val recentLogs: List<RecentLogDto>?,
    val hourlyToday: List<Int>? = null
)
