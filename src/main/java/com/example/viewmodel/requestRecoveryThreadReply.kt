package com.example.viewmodel

import com.example.data.ApiResult
import com.example.data.ApiService
import com.example.data.RecoveryThreadRequest
import com.example.data.RecoveryThreadResponse

/**
 * Authenticates with the recovery key, not a session token; ticketId and replyText pass through
 * unchanged.
 */
suspend fun ApiService.requestRecoveryThreadReply(recoveryKey: String, ticketId: Int, replyText: String): ApiResult<RecoveryThreadResponse> {
    return recoveryThread(RecoveryThreadRequest(
        recoveryKey = recoveryKey,
        ticketId = ticketId,
        body = replyText

    ))
}
