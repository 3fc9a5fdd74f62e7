/*
 * Holds a sync result: a success flag and an optional error message.
 */
package com.example.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ScreenTimeSyncResponse(
    val ok: Boolean,
    val error: String? = null,
)
