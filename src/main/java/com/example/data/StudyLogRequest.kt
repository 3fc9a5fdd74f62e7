/*
 * Five required, non-null fields of a study log entry, converted to and from JSON.
 */
package com.example.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class StudyLogRequest(
    val token: String,
    val subject: String,
    val minutes: Int,
    val topic: String,
    val rating: Int
)
