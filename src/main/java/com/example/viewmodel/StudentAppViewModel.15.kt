package com.example.viewmodel

import androidx.lifecycle.ViewModel
import com.example.data.AiMessage
import com.example.data.ApiClient
import com.example.data.ApiResult
import com.example.data.AuthStore
import com.example.data.DashboardResponse
import com.example.model.SubjectType
import kotlinx.coroutines.flow.update

class StudentAppViewModel : ViewModel() {

    private var authStore: AuthStore? = null

    /**
     * Loads the dashboard, caches it, and stores the profile name together with the
     * saved session. Returns false when there is no API, no token, or the request fails.
     */
    suspend fun loadProfile(): Boolean {
        val api = getApiOrNull() ?: return false
        val t = token() ?: return false
        val res = ApiClient.safe { api.dashboard(t) }
        return when (res) {
            is ApiResult.Ok -> {
                applyDashboard(res.data)
                // A caching failure is swallowed, so the call still returns true.
                try {
                    val adapter = getDashboardMoshi().adapter(DashboardResponse::class.java)
                    authStore?.saveDashboardJson(adapter.toJson(res.data))
                } catch (e: Exception) {
                }
                val name = res.data.profile?.name
                if (!name.isNullOrBlank()) {
                    _uiState.update { it.copy(userName = name) }
                    try {
                        val store = authStore
                        if (store != null) {
                            val savedToken = store.token() ?: ""
                            val studentId = store.studentId() ?: ""
                            val phone = store.phone() ?: ""
                            // The session is rewritten only when a token is already saved, so this
                            // never creates a session; a missing student ID or phone is stored as
                            // an empty string.
                            if (savedToken.isNotBlank()) {
                                store.save(savedToken, studentId, name, phone)
                            }
                        }
                    } catch (e: Exception) {
                    }
                }
                true
            }
            is ApiResult.Fail -> false
        }
    }

    /** Sends the last 8 history messages plus the new question and returns the reply, or null. */
    suspend fun askAi(history: List<Pair<String, String>>, question: String): String? {
        val api = getApiOrNull() ?: return null
        val t = token() ?: return null
        // takeLast keeps the oldest-first order and returns all entries when fewer than 8 exist;
        // 12 history pairs give the last 8 plus the question, 9 messages in all.
        val messages = history.takeLast(8).map { (role, content) -> AiMessage(role, content) } +
            AiMessage("user", question)
        val res = ApiClient.safe { api.askAi(t, messages) }
        return when (res) {
            is ApiResult.Ok -> res.data.reply
            is ApiResult.Fail -> null
        }
    }

    // Matches by exact title or short name, or by a keyword for a few subjects.
    private fun subjectTypeForTitle(title: String): SubjectType {
        // Trimming lets titles with surrounding whitespace still match exactly.
        val t = title.trim()
        // Entries are tried in declaration order, so the first match wins; no match yields OTHER.
        return SubjectType.entries.firstOrNull { type ->
            type.title == t ||
                type.shortName == t ||
                (type == SubjectType.BIOLOGY && t.contains("\u0632\u06cc\u0633\u062a")) ||
                (type == SubjectType.ENGLISH && t.contains("\u0632\u0628\u0627\u0646")) ||
                (type == SubjectType.KONKUR && t.contains("\u06a9\u0646\u06a9\u0648\u0631"))
        } ?: SubjectType.OTHER
    }
}
