/*
 * A reply result with an optional ticket id, reply and message, each defaulting to null.
 */
package com.example.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TicketReplyResultPayload(
    val ticket_id: Int? = null,
    val reply: TicketReply? = null,
    val message: String? = null
)
