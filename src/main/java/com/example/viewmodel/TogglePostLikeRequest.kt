/*
 * Wraps one community like call by holding the token and post id. Invoking the object sends the
 * like request and returns the API result unchanged.
 */
package com.example.viewmodel

import com.example.data.ApiResult
import com.example.data.ApiService
import com.example.data.CommunityLikeRequest
import com.example.data.CommunityLikeResponse

class TogglePostLikeRequest(
    private val api: ApiService,
    private val token: String,
    private val postId: String,
) {

    suspend operator fun invoke(): ApiResult<CommunityLikeResponse> {
        return api.likeCommunity(
            CommunityLikeRequest(token = token, postId = postId),
        )
    }
}
