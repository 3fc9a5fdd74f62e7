/*
 * JSON model for a forgot reply in which every field has a default, so even an empty object
 * parses.
 */
package com.example.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ForgotResponse(
    val ok: Boolean = false,
    val message: String? = null,
    @Json(name = "ticket_id") val ticketId: Int? = null,
    val tracked: Boolean? = null
)
