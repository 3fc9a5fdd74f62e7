/*
 * Four untyped, nullable like fields; two are read from snake_case JSON keys through @Json names.
 */
package com.example.data

import com.squareup.moshi.Json

data class CommunityLikeData(
    val likes: Any? = null,
    val liked: Any? = null,
    @Json(name = "likes_count") val likesCount: Any? = null,
    @Json(name = "is_liked") val isLiked: Any? = null
)
