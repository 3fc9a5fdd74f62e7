/*
 * Immutable record of one community post; isLiked is the only field with a default, false.
 */
package com.example.model

data class CommunityPost(
    val id: String,
    val authorName: String,
    val authorBadge: String,
    val text: String,
    val likesCount: Int,
    val commentsCount: Int,
    val isLiked: Boolean = false,
    val timeAgo: String,
    val tag: String
)
