/*
 * Fetches the dashboard for the token and passes the ApiResult through with no extra handling.
 */
package com.example.viewmodel

import com.example.data.ApiResult
import com.example.data.ApiService
import com.example.data.DashboardResponse

suspend fun fetchDashboard(api: ApiService, token: String): ApiResult<DashboardResponse> = api.dashboard(token)
