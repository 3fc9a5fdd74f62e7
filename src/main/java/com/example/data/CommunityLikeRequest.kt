/*
 * Like request body: action defaults to "like", and postId maps to the post_id JSON key.
 */
package com.example.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CommunityLikeRequest(
    val action: String = "like",
    val token: String,
    @Json(name = "post_id") val postId: String
)
