package com.example.ui.screens

/** Одно сообщение в переписке. */
internal data class TicketChatMsg(
    val body: String,
    val isAdmin: Boolean,
    val time: String,
)
