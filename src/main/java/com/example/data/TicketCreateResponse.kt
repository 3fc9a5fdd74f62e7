/*
 * Response object whose five fields are all nullable and default to null when absent.
 */
package com.example.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TicketCreateResponse(
    val ok: Boolean? = null,
    val ticket_id: Int? = null,
    val id: Int? = null,
    val message: String? = null,
    val data: TicketItem? = null
)
