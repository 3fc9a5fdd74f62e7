package com.example.viewmodel

import com.example.data.ApiResult
import com.example.data.ApiService
import com.example.data.SessionRequest
import com.example.data.SessionResponse
import org.json.JSONObject

suspend fun postSession(service: ApiService, tk: String, subj: String, data: JSONObject?, mins: Int): ApiResult<SessionResponse> {
    // A null data object gives an empty topic, rating 3 and completed true. Missing keys fall back
    // the same way.
    val topic = data?.optString("topic") ?: ""
    val rating = data?.optInt("rating", 3) ?: 3
    val completed = data?.optBoolean("completed", true) ?: true
    return service.reportSession(SessionRequest(tk, subj, topic, mins, rating, completed))
}
