/*
 * Loads the profile for the token; the call's result is typed as a profile sync response.
 */
package com.example.viewmodel

import com.example.data.ApiResult
import com.example.data.ApiService
import com.example.data.ProfileSyncResponse

suspend fun fetchProfileSync(api: ApiService, token: String): ApiResult<ProfileSyncResponse> = api.profileGet(token)
