/*
 * Request body for the analyze action, carrying a token and a day count.
 */
package com.example.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AiAnalyzeRequest(
    val action: String = "analyze",
    val token: String,
    val days: Int = 7
)
