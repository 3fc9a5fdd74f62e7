/*
 * Holds a required ok flag and an id that may be null.
 */
package com.example.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SessionResponse(
    val ok: Boolean,
    val id: Int?
)
