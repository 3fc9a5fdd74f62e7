/*
 * Wraps the screen-time reply; rows and days are read through data, and rows is empty when
 * missing.
 */
package com.example.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ScreenTimeGetResponse(
    val ok: Boolean? = null,
    val data: ScreenTimeGetData? = null
) {
    val rows: List<ScreenTimeRowDto>
        get() = data?.rows ?: emptyList()

    val days: Int?
        get() = data?.days
}
