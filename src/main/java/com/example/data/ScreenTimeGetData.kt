/*
 * Payload of the screen-time response; both fields default to null.
 */
package com.example.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ScreenTimeGetData(
    val rows: List<ScreenTimeRowDto>? = null,
    val days: Int? = null
)
