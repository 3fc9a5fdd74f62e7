/*
 * Wraps the aiAnalyze call so callers supply only the session token.
 */
package com.example.viewmodel

import com.example.data.AiAnalyzeRequest
import com.example.data.AiAnalyzeResponse
import com.example.data.ApiResult
import com.example.data.ApiService

/**
 * days is fixed at 7 here, so every call asks for the same window.
 */
suspend fun ApiService.requestAiAnalysis(token: String): ApiResult<AiAnalyzeResponse> {
    return aiAnalyze(AiAnalyzeRequest(
        token = token,
        days = 7
    ))
}
