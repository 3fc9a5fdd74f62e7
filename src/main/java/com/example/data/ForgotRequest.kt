/*
 * JSON model holding a phone, an action that defaults to "forgot" and an optional recovery_key.
 */
package com.example.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ForgotRequest(
    val action: String = "forgot",
    val phone: String,
    @Json(name = "recovery_key") val recoveryKey: String? = null
)
