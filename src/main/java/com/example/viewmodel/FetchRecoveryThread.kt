package com.example.viewmodel

import com.example.data.ApiResult
import com.example.data.ApiService
import com.example.data.RecoveryThreadRequest
import com.example.data.RecoveryThreadResponse

/**
 * Uses key instead of a token. tid is sent as threadId unchecked.
 */
suspend fun fetchRecoveryThread(service: ApiService, key: String, tid: Int): ApiResult<RecoveryThreadResponse> =
    service.recoveryThread(RecoveryThreadRequest(key = key, threadId = tid))
