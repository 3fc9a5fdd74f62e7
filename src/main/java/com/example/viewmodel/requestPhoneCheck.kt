package com.example.viewmodel

import com.example.data.ApiResult
import com.example.data.ApiService
import com.example.data.CheckRequest
import com.example.data.CheckResponse

/**
 * Only the phone is sent, with no token, and it is not altered here.
 */
suspend fun ApiService.requestPhoneCheck(phone: String): ApiResult<CheckResponse> {
    return checkPhone(CheckRequest(phone = phone))
}
