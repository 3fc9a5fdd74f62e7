/*
 * Holds a summary response whose sections may arrive either at the top level or nested inside
 * data, and resolves each section by checking both places.
 */
package com.example.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AppSummaryResponse(
    val ok: Boolean? = null,
    val monthStats: MonthStatsDto? = null,
    val sessionsPerDay: List<SessionDayDto>? = null,
    val weekly: List<WeeklyDto>? = null,
    val health: AppHealthDto? = null,
    val screentime: AppScreenTimeDto? = null,
    val profile: AppProfileDto? = null,
    val data: AppSummaryDataDto? = null
) {
    // Top-level fields take precedence; otherwise fall back to the nested data object
    fun getStats(): MonthStatsDto? = monthStats ?: data?.monthStats
    /**
     * The list getters end with emptyList(), so they never return null even when both levels lack
     * the list.
     */
    fun getDays(): List<SessionDayDto> = sessionsPerDay ?: data?.sessionsPerDay ?: emptyList()
    fun getWeeks(): List<WeeklyDto> = weekly ?: data?.weekly ?: emptyList()
    fun getHealthData(): AppHealthDto? = health ?: data?.health
    fun getScreenTimeData(): AppScreenTimeDto? = screentime ?: data?.screentime
    fun getProfileData(): AppProfileDto? = profile ?: data?.profile
}
