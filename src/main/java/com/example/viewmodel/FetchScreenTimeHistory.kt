/*
 * Fetches screen-time history for the token, always asking for seven days, the same span as the AI
 * insight call.
 */
package com.example.viewmodel

import com.example.data.ApiResult
import com.example.data.ApiService
import com.example.data.ScreenTimeGetResponse

suspend fun fetchScreenTimeHistory(api: ApiService, token: String): ApiResult<ScreenTimeGetResponse> = api.screenTimeGet(token, 7)
