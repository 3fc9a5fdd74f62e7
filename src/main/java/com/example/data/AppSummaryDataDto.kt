/*
 * Holds the six optional summary sections nested under data; each defaults to null, so any of them
 * may be absent.
 */
package com.example.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AppSummaryDataDto(
    val monthStats: MonthStatsDto? = null,
    val sessionsPerDay: List<SessionDayDto>? = null,
    val weekly: List<WeeklyDto>? = null,
    val health: AppHealthDto? = null,
    val screentime: AppScreenTimeDto? = null,
    val profile: AppProfileDto? = null
)
