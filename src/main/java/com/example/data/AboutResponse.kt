/*
 * Accepts about fields at the top level or nested under about or data, and resolves which source
 * supplies them.
 */
package com.example.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AboutResponse(
    val title: String? = null,
    val body: String? = null,
    val version: String? = null,
    val feats: List<List<String>>? = null,
    val about: AboutPayloadDto? = null,
    val data: AboutPayloadDto? = null
) {
    /**
     * Picks one whole source: about, then data, and only if both are null builds a payload from
     * the top-level fields.
     */
    fun getResolvedPayload(): AboutPayloadDto {
        return about ?: data ?: AboutPayloadDto(title = title, body = body, version = version, feats = feats)
    }

    /**
     * Per-field getters check the top-level value first, then about, then data, one field at a
     * time.
     */
    fun getTitleText(): String? = title ?: about?.title ?: data?.title

    fun getBodyText(): String? = body ?: about?.body ?: data?.body

    fun getVersionText(): String? = version ?: about?.version ?: data?.version

    /**
     * Returns an empty list rather than null when no source has feature rows.
     */
    fun getFeaturesList(): List<List<String>> {
        return feats ?: about?.feats ?: data?.feats ?: emptyList()
    }
}
