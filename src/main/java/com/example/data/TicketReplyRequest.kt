/*
 * Carries token, ticket id and body, with action defaulting to "reply".
 */
package com.example.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TicketReplyRequest(
    val token: String,
    val ticket_id: Int,
    val body: String,
    val action: String = "reply"
)
