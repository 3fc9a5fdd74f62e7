package com.example.data

/**
 * allPosts prefers top-level posts even when that list is empty. data.posts is used only when
 * posts is null.
 */
data class CommunityResponse(
    val ok: Boolean? = null,
    val posts: List<CommunityPostDto>? = null,
    val data: CommunityDataDto? = null,
) {
    /** Posts from the top level, or nested under `data`, or an empty list. */
    val allPosts: List<CommunityPostDto>
        get() = posts ?: data?.posts ?: emptyList()
}
