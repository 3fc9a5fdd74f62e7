/*
 * Models a tickets reply whose list sits at top level or under data; allTickets prefers the top
 * level, then data's list, then an empty list.
 */
package com.example.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TicketsResponse(
    val tickets: List<TicketItem>? = null,
    val data: TicketsPayloadDto? = null,
) {
    val allTickets: List<TicketItem>
        get() = tickets ?: data?.tickets ?: emptyList()
}
