/*
 * Moshi request body for registration; action defaults to "register", other fields are required.
 */
package com.example.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RegisterRequest(
    val action: String = "register",
    val phone: String,
    val name: String,
    val password: String
)
