/*
 * Sends a forgot request that pairs the phone with the recovery key and returns the result
 * unchanged.
 */
package com.example.viewmodel

import com.example.data.ApiResult
import com.example.data.ApiService
import com.example.data.ForgotRequest
import com.example.data.ForgotResponse

suspend fun requestForgot(service: ApiService, phone: String, key: String): ApiResult<ForgotResponse> =
    service.forgot(ForgotRequest(phone = phone, recoveryKey = key))

