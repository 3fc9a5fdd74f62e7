/*
 * Ticket record with defaulted fields; derived properties pick a creation timestamp and map status
 * codes to display labels.
 */
package com.example.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TicketItem(
    val id: Int = 0,
    val subject: String = "",
    val body: String = "",
    val status: String = "",
    val createdAt: String? = null,
    val created: String? = null,
    val replies: List<TicketReply>? = null
) {
    /**
     * Uses createdAt, then created, then an empty string.
     */
    val displayCreatedAt: String
        get() = createdAt ?: created ?: ""

    val displayStatus: String
        get() = when(status) {
            "new" -> "در حال بررسی"
            "done" -> "پاسخ داده شد"
            else -> status
        }
}
