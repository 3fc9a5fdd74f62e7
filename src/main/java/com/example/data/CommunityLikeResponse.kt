package com.example.data

import com.squareup.moshi.Json

// CommunityLikeResponse is flexible because endpoints may return different key names.
data class CommunityLikeResponse(
    val ok: Boolean? = null,
    val likes: Any? = null,
    @Json(name = "likes_count") val likesCount: Any? = null,
    @Json(name = "is_liked") val isLiked: Any? = null,
    val liked: Any? = null,

    // Results may also be wrapped in a nested object
    val data: CommunityLikeData? = null
) {
    // First present count among the top-level and nested keys, as number or numeric string.
    fun getCount(): Int? {
        // Top-level keys win over the nested data object, and a zero count is kept because only
        // null falls through.
        val raw = likesCount ?: likes ?: data?.likesCount ?: data?.likes ?: return null
        return when (raw) {
            is Number -> raw.toInt()
            is String -> raw.toDoubleOrNull()?.toInt()
            else -> null
        }
    }

    // First present liked flag; accepts booleans, 1 or "1"/"true".
    fun getLikedState(): Boolean? {
        val raw = isLiked ?: liked ?: data?.isLiked ?: data?.liked ?: return null
        // Any other number or string, such as 2 or "yes", means not liked rather than unknown.
        return when (raw) {
            is Boolean -> raw
            is Number -> raw.toInt() == 1
            is String -> raw == "1" || raw.equals("true", ignoreCase = true)
            else -> null
        }
    }
}
