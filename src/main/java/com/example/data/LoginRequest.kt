package com.example.data

import com.squareup.moshi.JsonClass

/** Login request body; `action` defaults to "login". */
@JsonClass(generateAdapter = true)
data class LoginRequest(
    val action: String = "login",
    val phone: String,
    val password: String
)
