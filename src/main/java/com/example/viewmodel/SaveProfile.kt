/*
 * Saves the profile, turning blank or absent text fields into null before sending the sync
 * request.
 */
package com.example.viewmodel

import com.example.data.ApiResult
import com.example.data.ApiService
import com.example.data.ProfileSubjectDto
import com.example.data.ProfileSyncRequest
import com.example.data.ProfileSyncResponse
import org.json.JSONObject

suspend fun saveProfile(service: ApiService, token: String, name: String, phone: String, data: JSONObject?, subjects: List<ProfileSubjectDto>?, targets: List<String>?): ApiResult<ProfileSyncResponse> {
    // Blank name or phone is sent as null.
    val nameOrNull = name.takeIf { it.isNotBlank() }
    val phoneOrNull = phone.takeIf { it.isNotBlank() }
    // Grade, school and goal become null when data is null, the key is missing, the value is
    // blank, or the value reads as the text "null".
    val grade = data?.optString("grade")?.takeIf { it != "null" && it.isNotBlank() }
    val school = data?.optString("school")?.takeIf { it != "null" && it.isNotBlank() }
    val goal = data?.optString("goal")?.takeIf { it != "null" && it.isNotBlank() }
    return service.profileSave(ProfileSyncRequest(token = token, name = nameOrNull, phone = phoneOrNull, grade = grade, school = school, goal = goal, subjects = subjects, targets = targets))

}
