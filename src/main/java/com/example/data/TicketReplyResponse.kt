/*
 * Optional ok flag, payload and error text, each defaulting to null.
 */
package com.example.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TicketReplyResponse(
    val ok: Boolean? = null,
    val data: TicketReplyResultPayload? = null,
    val error: String? = null
)
