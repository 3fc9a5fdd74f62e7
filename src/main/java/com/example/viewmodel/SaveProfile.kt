package com.example.viewmodel

import com.example.data.ApiResult
import com.example.data.ApiService
import com.example.data.ProfileSubjectDto
import com.example.data.ProfileSyncRequest
import com.example.data.ProfileSyncResponse
import org.json.JSONObject

suspend fun saveProfile(service: ApiService, tk: String, nm: String, ph: String, data: JSONObject?, subs: List<ProfileSubjectDto>?, tgts: List<String>?): ApiResult<ProfileSyncResponse> {
    // A blank name or phone is sent as null, as in the community post.
    val name2 = nm.takeIf { it.isNotBlank() }
    val phone2 = ph.takeIf { it.isNotBlank() }
    // optString returns the text "null" for a JSON null and empty text for a missing key. Both,
    // and blank values, become null here.
    val grade2 = data?.optString("grade")?.takeIf { it != "null" && it.isNotBlank() }
    val school2 = data?.optString("school")?.takeIf { it != "null" && it.isNotBlank() }
    val goal2 = data?.optString("goal")?.takeIf { it != "null" && it.isNotBlank() }
    return service.profileSave(ProfileSyncRequest(token = tk, name = name2, phone = phone2, grade = grade2, school = school2, goal = goal2, subjects = subs, targets = tgts))

}
