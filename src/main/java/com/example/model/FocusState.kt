/*
 * Immutable snapshot of a focus timer's settings, progress and daily totals; every field has a
 * default, so FocusState() gives a fresh state.
 */
package com.example.model

/**
 * The defaults agree: remainingSeconds 1500 equals plannedMinutes 25 times 60.
 */
data class FocusState(
    val isRunning: Boolean = false,
    val isPaused: Boolean = false,
    val plannedMinutes: Int = 25,
    val remainingSeconds: Int = 1500,
    val selectedSubject: SubjectType = SubjectType.MATH,
    val currentSessionNumber: Int = 1,
    val totalSessionsGoal: Int = 4,
    val autoBreakEnabled: Boolean = true,
    val dndShieldEnabled: Boolean = true,
    val todayCompletedMinutes: Int = 0,
    val completedSessionsToday: Int = 0,
    val averageSessionMinutes: Int = 0,
    val justCompleted: Boolean = false
)
