/*
 * Delegates to the service's about call and returns its result unchanged.
 */
package com.example.viewmodel

import com.example.data.AboutResponse
import com.example.data.ApiResult
import com.example.data.ApiService

suspend fun fetchAbout(service: ApiService): ApiResult<AboutResponse> = service.about()
