/*
 * Sends the phone and password as a login request and returns the service's ApiResult without
 * inspecting it.
 */
package com.example.viewmodel

import com.example.data.ApiResult
import com.example.data.ApiService
import com.example.data.LoginRequest
import com.example.data.LoginResponse

suspend fun fetchLogin(api: ApiService, phone: String, password: String): ApiResult<LoginResponse> =
    api.login(
        LoginRequest(
            phone = phone,
            password = password,
        ),
    )
