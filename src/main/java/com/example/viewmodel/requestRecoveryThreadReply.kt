package com.example.viewmodel

import com.example.data.ApiResult
import com.example.data.ApiService
import com.example.data.RecoveryThreadRequest
import com.example.data.RecoveryThreadResponse

/**
 * Authenticates with the recovery key, not a session token; tid and replyText pass through
 * unchanged.
 */
suspend fun ApiService.requestRecoveryThreadReply(rkey: String, tid: Int, replyText: String): ApiResult<RecoveryThreadResponse> {
    val logResp = recoveryThread(RecoveryThreadRequest(
        recoveryKey = rkey,
        ticketId = tid,
        body = replyText

    ))
    return logResp
}
