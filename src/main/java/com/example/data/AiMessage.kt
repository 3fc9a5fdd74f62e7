/*
 * Chat message whose role and content are both required strings.
 */
package com.example.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AiMessage(
    val role: String,
    val content: String,
)
