/*
 * Gathers screen-time totals, category and app breakdowns, and weekly figures into one immutable
 * value.
 */
package com.example.model

/**
 * A null diffYesterdayMinutes means no comparison, unlike zero; each weeklyDaysMinutes entry pairs
 * a label with minutes.
 */
data class ScreenTimeData(
    val totalMinutes: Int = 0,
    val diffYesterdayMinutes: Int? = null,
    val weeklyAverageMinutes: Int = 0,
    val phoneFreeMinutes: Int = 0,
    val categories: List<ScreenTimeCategory> = emptyList(),
    val topApps: List<AppUsageItem> = emptyList(),
    val weeklyDaysMinutes: List<Pair<String, Int>> = emptyList(),
    val peakHour: Int = 0
)
