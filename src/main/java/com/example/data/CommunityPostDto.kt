package com.example.data

import com.squareup.moshi.Json

// Raw community feed post; the helpers pick the first present of several possible keys.
data class CommunityPostDto(
    // Common possibilities: id / post_id
    val id: Any? = null,
    @Json(name = "post_id") val postId: Any? = null,

    val name: String? = null,
    @Json(name = "display_name") val displayName: String? = null,

    val body: String? = null,
    val text: String? = null,
    val message: String? = null,

    val likes: Any? = null,
    @Json(name = "likes_count") val likesCountRaw: Any? = null,
    @Json(name = "like_count") val likeCountRaw: Any? = null,
    @Json(name = "is_liked") val isLikedRaw: Any? = null,
    @Json(name = "liked_by_me") val likedByMeRaw: Any? = null,
    val liked: Any? = null,

    @Json(name = "created_at") val createdAt: String? = null,
    @Json(name = "time_ago") val timeAgo: String? = null,

    val status: String? = null
) {
    fun getStringId(): String {
        // post_id wins over id. Moshi decodes a JSON number in Any as a Double, so a whole number
        // is written without its ".0" (5 gives "5"), as the server names the post. The result is
        // empty when both are missing.
        val raw = postId ?: id
        if (raw is Double && raw % 1.0 == 0.0) return raw.toLong().toString()
        return raw?.toString() ?: ""
    }

    fun getAuthor(): String = (displayName ?: name ?: "دانش‌آموز")

    fun getContent(): String = (body ?: text ?: message ?: "")

    fun getLikeCount(): Int = (likesCountRaw ?: likeCountRaw ?: likes).toIntSafe()

    /**
     * The key order differs from CommunityLikeResponse: liked_by_me is checked first and is_liked
     * last.
     */
    fun getLikedByMe(): Boolean = (likedByMeRaw ?: liked ?: isLikedRaw).toBoolSafe()

    fun getTimeLabel(): String = (timeAgo ?: createdAt ?: "")
}
