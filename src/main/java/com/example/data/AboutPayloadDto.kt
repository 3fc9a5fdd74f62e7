/*
 * Holds an about payload's optional title, body, version and feature rows, each defaulting to
 * null.
 */
package com.example.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AboutPayloadDto(
    val title: String? = null,
    val body: String? = null,
    val version: String? = null,
    val feats: List<List<String>>? = null
)
