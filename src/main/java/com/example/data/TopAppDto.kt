/*
 * Carries one app's label and minute count, with packageName bound to the JSON key package.
 */
package com.example.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TopAppDto(

    @Json(name = "package")
    val packageName: String,

    val label: String,

    val minutes: Int
)
