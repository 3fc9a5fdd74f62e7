/*
 * Adds a study log entry on the server through addStudyLog.
 */
package com.example.viewmodel

import com.example.data.ApiResult
import com.example.data.ApiService
import com.example.data.StudyLogRequest
import com.example.data.StudyLogResponse

suspend fun ApiService.requestStudyLog(token: String, displayTitle: String, minutes: Int, cleanTopic: String, productivityRating: Int): ApiResult<StudyLogResponse> {
    // Arguments go by position, so their order must match the StudyLogRequest constructor;
    // swapping minutes with productivityRating, or displayTitle with cleanTopic, would still
    // compile.
    return addStudyLog(StudyLogRequest(
        token,
        displayTitle,
        minutes,
        cleanTopic,
        productivityRating
    ))
}
