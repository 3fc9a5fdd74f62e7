/*
 * Models a weekly summary read from JSON. Every field is optional and defaults to null.
 */
package com.example.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class WeeklyDto(

    val label: String? = null,

    val from: String? = null,

    val to:   String? = null,

    val minutes: Int? = null,

    val sessions: Int? = null
)
