/*
 * Builds and submits a community post from optional JSON and form fields.
 */
package com.example.viewmodel

import com.example.data.ApiResult
import com.example.data.ApiService
import com.example.data.CommunityPostRequest
import com.example.data.CommunityPostResult
import org.json.JSONObject

suspend fun postCommunityPost(service: ApiService, token: String, data: JSONObject?, name: String, phone: String): ApiResult<CommunityPostResult> {
    // A null data object or a missing body key yields an empty body.
    val body = data?.optString("body") ?: ""
    // Blank name and phone are sent as null.
    val nameOrNull = name.takeIf { it.isNotBlank() }
    val phoneOrNull = phone.takeIf { it.isNotBlank() }
    return service.postCommunity(CommunityPostRequest(token = token, body = body, name = nameOrNull, phone = phoneOrNull))

}
