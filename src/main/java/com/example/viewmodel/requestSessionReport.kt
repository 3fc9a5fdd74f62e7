/*
 * Reports one study session to the server through reportSession for each call.
 */
package com.example.viewmodel

import com.example.data.ApiResult
import com.example.data.ApiService
import com.example.data.SessionRequest
import com.example.data.SessionResponse

/**
 * subjectName goes out as the subject field and actualMinutes as minutes; rating and completed
 * pass through unchanged.
 */
suspend fun ApiService.requestSessionReport(token: String, subjectName: String, topic: String, actualMinutes: Int, rating: Int, completed: Boolean): ApiResult<SessionResponse> {
    return reportSession(SessionRequest(
        token = token,
        subject = subjectName,
        topic = topic,
        minutes = actualMinutes,

        rating = rating,
        completed = completed
    ))
}
