/*
 * Holds one study session's subject, length, topic and rating, with time and date stored as
 * preformatted text.
 */
package com.example.model

data class StudyLogEntry(
    val id: String,
    val subjectType: SubjectType,
    val subjectTitle: String,
    val durationMinutes: Int,
    val topic: String,
    val productivityRating: Int,
    val timeFormatted: String,
    val dateLabel: String = "امروز"
)
