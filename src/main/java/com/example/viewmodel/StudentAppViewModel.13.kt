package com.example.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.ApiClient
import com.example.data.ApiResult
import com.example.model.HealthData
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

// This file shows one part of StudentAppViewModel: the actions that run AI analysis,
// silently refresh the AI insight, and push sleep health data to the server.
// Members used here but declared in other parts of the class:
//   val _uiState: MutableStateFlow<AppUiState>
//   fun getApiOrNull(): ApiService?
//   suspend fun token(): String?
//   private fun requireOnline(): Boolean
//   private fun cacheAnalyze(text: String)
class StudentAppViewModel : ViewModel() {

    /** Khóa "phút-buổi" của lần insight gần nhất đã tải thành công. */
    private var lastInsightFingerprint: String? = null

    /** Phân tích tuần học bằng AI. */
    fun analyzeMyWeek() {
        if (!requireOnline()) return
        viewModelScope.launch {
            // Without an API or token, this returns before the dialog opens, so nothing changes on
            // screen.
            val api = getApiOrNull() ?: return@launch
            val t = token() ?: return@launch
            // Thoát sớm nếu chưa có dữ liệu học thật
            val hasData = _uiState.value.studyLogs.any { it.id.startsWith("srv-") } ||
                _uiState.value.subjects.any { it.id.startsWith("srv-") && it.totalSessions > 0 }
            // With no server-side study data, no request is sent and the dialog opens with the
            // "EMPTY" marker instead.
            if (!hasData) {
                _uiState.update {
                    it.copy(
                        aiInsightReport = "EMPTY",
                        isGeneratingInsight = false,
                        showAiDialog = true,
                        aiError = false,
                    )
                }
                return@launch
            }

            // Clearing the report before the request keeps the open dialog from showing the
            // previous text while loading.
            _uiState.update {
                it.copy(
                    aiInsightReport = null,
                    isGeneratingInsight = true,
                    showAiDialog = true,
                    aiError = false,
                )
            }

            val r = ApiClient.safe { api.analyzeMyWeek("Bearer $t") }
            when (r) {
                is ApiResult.Ok -> {
                    val text = r.data.text
                    _uiState.update {
                        if (!text.isNullOrBlank()) {
                            it.copy(
                                aiInsightReport = text,
                                isGeneratingInsight = false,
                                aiError = false,
                            )
                        } else {
                            it.copy(
                                aiInsightReport = null,
                                isGeneratingInsight = false,
                                aiError = true,
                            )
                        }
                    }
                    // Only non-blank text is cached, so an empty reply never replaces a cached
                    // analysis.
                    text?.takeIf { it.isNotBlank() }?.let { cacheAnalyze(it) }
                }
                is ApiResult.Fail -> {
                    _uiState.update {
                        it.copy(
                            aiInsightReport = null,
                            isGeneratingInsight = false,
                            aiError = true,
                        )
                    }
                }
            }
        }
    }

    fun closeAiDialog() {
        // The report is cleared so reopening the dialog cannot show stale text.
        _uiState.update { it.copy(aiInsightReport = null, showAiDialog = false) }
    }

    /** Âm thầm tải lại insight khi số liệu học thay đổi. */
    fun refreshAiInsightSilently() {
        viewModelScope.launch {
            try {
                if (!_uiState.value.isOnline) return@launch
                if (!_uiState.value.isLoggedIn) return@launch
                val api = getApiOrNull() ?: return@launch
                val t = token() ?: return@launch
                val stats = _uiState.value.appSummary?.stats
                val studyM = stats?.totalMinutes
                    ?: 0
                // A missing summary counts as 0 minutes; the refresh still runs if any subject has
                // a session.
                if (studyM <= 0 && _uiState.value.studyTodayMinutes <= 0) {
                    val hasAnyStudy = _uiState.value.subjects.any { it.totalSessions > 0 }
                    if (!hasAnyStudy) return@launch
                }
                // Skip the request when minutes and sessions are unchanged since the last insight.
                val sessions = stats?.totalSessions ?: 0
                val fingerprint = "${studyM}-${sessions}"
                // The fingerprint is saved only after a non-blank reply, so a failed or empty
                // reply lets the next call retry with the same numbers. With 120 minutes and 5
                // sessions the key is "120-5".
                if (fingerprint == lastInsightFingerprint) return@launch
                val r = ApiClient.safe { api.analyzeMyWeek("Bearer $t") }
                if (r is ApiResult.Ok) {
                    val text = r.data.text
                    if (!text.isNullOrBlank()) {
                        lastInsightFingerprint = fingerprint
                        cacheAnalyze(text)
                    }
                }
            } catch (_: Exception) {
            }
        }
    }

    /** đồng bộ dữ liệu sức khỏe */
    fun applyHealthData(data: HealthData) {
        // Local state is updated before and regardless of the sync, and a sync failure is never
        // shown.
        _uiState.update { it.copy(healthConnected = true, healthData = data) }
        viewModelScope.launch {
            try {
                val api = getApiOrNull() ?: return@launch
                val t = token() ?: return@launch
                // Sleep is sent as total minutes: 7 hours 30 minutes gives 450.
                val m = data.sleepHours * 60 + data.sleepMinutes
                ApiClient.safe {
                    api.syncHealthData("Bearer $t", data, m)
                }
            } catch (_: Exception) { }
        }
    }

}
