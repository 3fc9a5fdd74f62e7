package com.example.viewmodel

import com.example.data.ApiResult
import com.example.data.ApiService
import com.example.data.CommunityPostRequest
import com.example.data.CommunityPostResult
import org.json.JSONObject

suspend fun postCommunityPost(service: ApiService, tk: String, data: JSONObject?, nm: String, ph: String): ApiResult<CommunityPostResult> {
    val body = data?.optString("body") ?: ""
    // A blank name or phone is sent as null, not an empty string. A missing body becomes empty
    // text.
    val name2 = nm.takeIf { it.isNotBlank() }
    val phone2 = ph.takeIf { it.isNotBlank() }
    return service.postCommunity(CommunityPostRequest(token = tk, body = body, name = name2, phone = phone2))

}
