/*
 * Holds monthly usage statistics that Moshi parses from JSON; every property is nullable and
 * defaults to null, so a missing or null key leaves that value null instead of failing the parse.
 */
package com.example.data

import com.squareup.moshi.JsonClass

/**
 * The generated adapter reads JSON keys by property name, so renaming a property changes which key
 * it reads.
 */
@JsonClass(generateAdapter = true)
data class MonthStatsDto(
    val totalMinutes: Int? = null,
    val totalSessions: Int? = null,
    val avgScreenMinutes: Int? = null,
    val avgSleepMinutes: Int? = null,
    val weekMinutes: Int? = null,
    val prevWeekMinutes: Int? = null,
    val avgSessionsPerDay: Double? = null,
    val avgSessionMinutes: Int? = null,
    val longestSessionMinutes: Int? = null,
    val avgDistractionMinutes: Int? = null,
    val completionRate: Double? = null,
    val bestHourStart: Int? = null,
    val bestHourEnd: Int? = null,
    val bestHourNote: String? = null,
    val bestHourLabel: String? = null,
    val weekDeltaMinutes: Int? = null,
    val weekDeltaPercent: Double? = null,
    val monthLabel: String? = null,
    val activeDays: Int? = null
)
