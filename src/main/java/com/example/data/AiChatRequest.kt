/*
 * Chat request body in which action defaults to "chat", while token and messages are required.
 */
package com.example.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AiChatRequest(
    val action: String = "chat",
    val token: String,
    val messages: List<AiMessage>
)
