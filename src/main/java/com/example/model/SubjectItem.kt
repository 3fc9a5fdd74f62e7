/*
 * Immutable per-subject summary: minutes studied today, this week and this month, a weekly minute
 * target, session count, average and longest session, and recent topics.
 */
package com.example.model

data class SubjectItem(
    val id: String,
    val type: SubjectType,
    val title: String,
    val minutesToday: Int,
    val minutesThisWeek: Int,
    val minutesThisMonth: Int,
    val targetMinutesWeek: Int,
    val totalSessions: Int,
    val averageSessionMinutes: Int,
    val longestSessionMinutes: Int,
    val recentTopics: List<String>
)
