/*
 * Requests community content for the given token, passing the service's result through unchanged.
 */
package com.example.viewmodel

import com.example.data.ApiResult
import com.example.data.ApiService
import com.example.data.CommunityResponse

suspend fun fetchCommunity(service: ApiService, token: String): ApiResult<CommunityResponse> = service.community(token)
