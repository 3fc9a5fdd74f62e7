/*
 * Moshi-serialized response with a required ok flag, plus optional data and error.
 */
package com.example.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class HealthGetResponse(
    val ok: Boolean,
    val data: HealthGetData? = null,
    val error: String? = null
)
