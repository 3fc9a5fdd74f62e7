package com.example.viewmodel

import com.example.data.AiAnalyzeRequest
import com.example.data.AiAnalyzeResponse
import com.example.data.ApiResult
import com.example.data.ApiService

/**
 * The token goes in the request body, and the window is fixed at 7 days.
 */
suspend fun fetchAiInsight(api: ApiService, tk: String): ApiResult<AiAnalyzeResponse> =
    api.aiAnalyze(AiAnalyzeRequest(token = tk, days = 7))
