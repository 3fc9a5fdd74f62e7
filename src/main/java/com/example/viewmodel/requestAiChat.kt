package com.example.viewmodel

import com.example.data.AiChatRequest
import com.example.data.AiChatResponse
import com.example.data.AiMessage
import com.example.data.ApiResult
import com.example.data.ApiService

/**
 * The message list is sent as given and in its order; nothing is trimmed or filtered here.
 */
suspend fun ApiService.requestAiChat(tk: String, msgs: List<AiMessage>): ApiResult<AiChatResponse> {
    val logResp = aiChat(AiChatRequest(
        token = tk,
        messages = msgs
    ))
    return logResp
}
