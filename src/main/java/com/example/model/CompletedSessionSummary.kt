/*
 * Immutable record of one session's subject, planned and actual minutes; completed defaults to
 * true.
 */
package com.example.model

data class CompletedSessionSummary(
    val subject: SubjectType,
    val durationMinutes: Int,
    val actualFocusMinutes: Int,
    val sessionIndex: Int,
    val totalSessions: Int,
    val completed: Boolean = true
)
