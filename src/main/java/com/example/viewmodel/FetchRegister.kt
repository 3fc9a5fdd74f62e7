/*
 * Registers an account from phone, name and password; the reply uses the same response type as
 * login.
 */
package com.example.viewmodel

import com.example.data.ApiResult
import com.example.data.ApiService
import com.example.data.LoginResponse
import com.example.data.RegisterRequest

/**
 * Only the name is trimmed; the phone and password are sent exactly as given.
 */
suspend fun fetchRegister(
    api: ApiService,
    phone: String,
    name: String,
    password: String,
): ApiResult<LoginResponse> =
    api.register(
        RegisterRequest(
            name = name.trim(),
            phone = phone,
            password = password,
        ),
    )
