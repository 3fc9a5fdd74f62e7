/*
 * Submits a study log entry; the request is built positionally, so the argument order must match
 * its constructor.
 */
package com.example.viewmodel

import com.example.data.ApiResult
import com.example.data.ApiService
import com.example.data.StudyLogRequest
import com.example.data.StudyLogResponse

suspend fun postStudyLog(service: ApiService, token: String, subject: String, minutes: Int, topic: String, rating: Int): ApiResult<StudyLogResponse> =
    service.addStudyLog(StudyLogRequest(token, subject, minutes, topic, rating))
