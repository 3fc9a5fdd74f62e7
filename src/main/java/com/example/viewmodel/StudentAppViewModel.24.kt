package com.example.viewmodel

import androidx.lifecycle.ViewModel
import com.example.data.AuthStore
import com.example.data.ProfileSubjectDto
import kotlinx.coroutines.flow.update
import org.json.JSONArray
import org.json.JSONObject

class StudentAppViewModel : ViewModel() {

    private var authStore: AuthStore? = null

    private fun profileOpJson(
        grade: String,
        school: String,
        goal: String,
        subjects: List<ProfileSubjectDto>?,
        targets: List<String>?
    ): String {
        val subJson = subjects?.let { list ->
            JSONArray().apply {
                for (s in list) put(
                    JSONObject()
                        .put("title", s.displayTitle)
                        .put("coef", s.coefValue)
                )
            }
        }
        val targetsJson = targets?.let { list -> JSONArray().apply { for (t in list) put(t) } }
        return JSONObject()
            .put("grade", grade)
            .put("school", school)
            .put("goal", goal)
            .put("subjects", subJson ?: JSONObject.NULL)
            .put("targets", targetsJson ?: JSONObject.NULL)
            .toString()
    }

    /** إضافة عملية معلّقة للطابور وتحديث العدّاد. */
    private suspend fun enqueuePending(type: String, payloadJson: String) {
        try {
            // The payload is parsed back into an object so "data" nests as JSON, not as a quoted
            // string; a malformed payload throws here and nothing is queued.
            val op = JSONObject().put("type", type).put("data", JSONObject(payloadJson)).toString()
            // With no store set, nothing is queued and the count stays unchanged.
            authStore?.enqueueOp(op)
            _uiState.update {
                // Keep the current count if the pending queue cannot be read
                val pending = try {
                    authStore?.pendingOps()?.size
                } catch (e: Exception) {
                    it.pendingCount
                }
                it.copy(pendingCount = pending ?: it.pendingCount)
            }
        } catch (e: Exception) {
            // Failures are ignored; the operation is simply not queued
        }
    }

}
