/*
 * One log entry whose four fields are all required and non-null.
 */
package com.example.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RecentLogDto(
  val subject: String,
  val durationMinutes: Int,
  val topic: String,
  val rating: Int,
)
