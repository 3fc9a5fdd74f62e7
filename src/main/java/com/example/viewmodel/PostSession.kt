/*
 * Reports a study session, filling topic, rating and completed from optional JSON with defaults.
 */
package com.example.viewmodel

import com.example.data.ApiResult
import com.example.data.ApiService
import com.example.data.SessionRequest
import com.example.data.SessionResponse
import org.json.JSONObject

suspend fun postSession(service: ApiService, token: String, subject: String, data: JSONObject?, minutes: Int): ApiResult<SessionResponse> {
    val topic = data?.optString("topic") ?: ""
    // If data is null or the key is missing, rating falls back to 3; completed, on the next line,
    // falls back to true.
    val rating = data?.optInt("rating", 3) ?: 3
    val completed = data?.optBoolean("completed", true) ?: true
    return service.reportSession(SessionRequest(token, subject, topic, minutes, rating, completed))
}
