package com.example.data

import com.squareup.moshi.JsonClass

/**
 * Check request for a phone number.
 */
@JsonClass(generateAdapter = true)
data class CheckRequest(
    val action: String = "check",
    val phone: String
)
