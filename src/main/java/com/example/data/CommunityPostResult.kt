/*
 * Holds an optional success flag and message, each defaulting to null.
 */
package com.example.data

data class CommunityPostResult(
    val ok: Boolean? = null,
    val message: String? = null,
)
