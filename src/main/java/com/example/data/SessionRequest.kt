package com.example.data

import com.squareup.moshi.JsonClass

// ---------------------------------------------------------------
// API DTOs
// ---------------------------------------------------------------
@JsonClass(generateAdapter = true)
data class SessionRequest(
    val token: String,
    val subject: String,
    val topic: String,
    val minutes: Int,
    val rating: Int,
    val completed: Boolean
)
