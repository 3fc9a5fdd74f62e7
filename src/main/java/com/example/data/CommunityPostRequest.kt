package com.example.data

import com.squareup.moshi.JsonClass

// Request for publishing a post to the community feed, with optional name/phone.
@JsonClass(generateAdapter = true)
data class CommunityPostRequest(
    val action: String = "post",
    val token: String,
    val body: String,
    val name: String? = null,
    val phone: String? = null
)
