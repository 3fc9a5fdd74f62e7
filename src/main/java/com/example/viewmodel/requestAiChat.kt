/*
 * Sends the token and the given messages to aiChat and returns its result unchanged.
 */
package com.example.viewmodel

import com.example.data.AiChatRequest
import com.example.data.AiChatResponse
import com.example.data.AiMessage
import com.example.data.ApiResult
import com.example.data.ApiService

/**
 * The messages list is passed as is, not trimmed or extended.
 */
suspend fun ApiService.requestAiChat(token: String, messages: List<AiMessage>): ApiResult<AiChatResponse> {
    return aiChat(AiChatRequest(
        token = token,
        messages = messages
    ))
}
