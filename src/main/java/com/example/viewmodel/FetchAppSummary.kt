/*
 * Requests the app summary for the given token, returning the service's result unchanged.
 */
package com.example.viewmodel

import com.example.data.ApiResult
import com.example.data.ApiService
import com.example.data.AppSummaryResponse

suspend fun fetchAppSummary(service: ApiService, token: String): ApiResult<AppSummaryResponse> = service.appSummary(token)
