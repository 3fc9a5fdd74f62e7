package com.example.viewmodel

import com.example.data.ApiResult
import com.example.data.ApiService
import com.example.data.RecoveryThreadRequest
import com.example.data.RecoveryThreadResponse

/**
 * Uses key instead of a token. ticketId is sent as ticket_id unchecked.
 */
suspend fun fetchRecoveryThread(service: ApiService, key: String, ticketId: Int): ApiResult<RecoveryThreadResponse> =
    service.recoveryThread(RecoveryThreadRequest(recoveryKey = key, ticketId = ticketId))

