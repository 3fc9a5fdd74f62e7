/*
 * JSON model holding an optional list of rows and an optional day count.
 */
package com.example.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class HealthGetData(
    val rows: List<HealthRowDto>? = null,
    val days: Int? = null
)
