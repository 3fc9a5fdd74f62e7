/*
 * Carries one Boolean, exists, and asks Moshi for a dedicated adapter.
 */
package com.example.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CheckResponse(val exists: Boolean)
