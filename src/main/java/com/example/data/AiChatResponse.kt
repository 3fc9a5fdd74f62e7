/*
 * Chat response whose text prefers the top-level reply, then the reply or analysis nested in data.
 */
package com.example.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AiChatResponse(
    val reply: String? = null,
    val ms: Int? = null,
    val data: AiPayloadDto? = null
) {
    val text: String?
        get() = reply ?: data?.reply ?: data?.analysis
}
