/*
 * Requests an AI analysis for the token, always over a fixed seven-day span, and returns the
 * ApiResult unchanged.
 */
package com.example.viewmodel

import com.example.data.AiAnalyzeRequest
import com.example.data.AiAnalyzeResponse
import com.example.data.ApiResult
import com.example.data.ApiService

suspend fun fetchAiInsight(api: ApiService, token: String): ApiResult<AiAnalyzeResponse> =
    api.aiAnalyze(AiAnalyzeRequest(token = token, days = 7))
