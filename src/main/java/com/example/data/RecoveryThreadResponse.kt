package com.example.data

import com.squareup.moshi.JsonClass

// Recovery/thread
@JsonClass(generateAdapter = true)
data class RecoveryThreadResponse(
    val ok: Boolean = false,
    val ticket: TicketItem? = null,
    val error: String? = null
)
