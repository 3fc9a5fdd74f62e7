/*
 * Holds an optional list of TicketItem values, which is null by default.
 */
package com.example.data

data class TicketsPayloadDto(
    val tickets: List<TicketItem>? = null
)
