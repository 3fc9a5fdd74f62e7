package com.example.data

import com.squareup.moshi.JsonClass

/** Login response carrying the session token and the student's identity. */
@JsonClass(generateAdapter = true)
data class LoginResponse(
    val token: String,
    val studentId: String,
    val name: String
)
