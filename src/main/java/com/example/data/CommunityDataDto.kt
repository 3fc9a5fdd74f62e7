/*
 * Holds an optional post list and an untyped pending count, both defaulting to null.
 */
package com.example.data

data class CommunityDataDto(
    val posts: List<CommunityPostDto>? = null,
    val pendingCount: Any? = null
)
