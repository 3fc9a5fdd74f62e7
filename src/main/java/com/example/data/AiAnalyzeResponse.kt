/*
 * Response model whose text property prefers top-level analysis, then reply, then the same fields
 * nested under data.
 */
package com.example.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AiAnalyzeResponse(
    val reply: String? = null,
    val analysis: String? = null,
    val ms: Int? = null,
    val data: AiPayloadDto? = null
) {
    val text: String?
        get() = analysis ?: reply ?: data?.analysis ?: data?.reply
}
