/*
 * One app entry whose fields default to null; JSON key "package" fills packageName.
 */
package com.example.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AppTopAppDto(
    @Json(name = "package") val packageName: String? = null,
    val label: String? = null,
    val minutes: Int? = null,
)
