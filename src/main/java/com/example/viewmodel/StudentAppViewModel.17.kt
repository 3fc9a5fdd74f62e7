package com.example.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.ApiClient
import com.example.data.ApiResult
import com.example.model.StudyLogEntry
import com.example.model.SubjectItem
import com.example.model.SubjectType
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.json.JSONObject

// This file shows part 17 of 25 of the StudentAppViewModel class. This part holds addStudyLog, which
// records a study session in the UI state and then either sends it to the server or queues it locally.
// Members declared in other parts that this part uses:
// val _uiState: MutableStateFlow<AppUiState>
// fun getApiOrNull(): ApiService?
// suspend fun token(): String?
// fun showToast(msg: String)
// fun loadDashboard()
// fun loadAppSummary(...)  (one Boolean parameter with a default)
// fun refreshAiInsightSilently()
// suspend fun enqueuePending(type: String, payloadJson: String)
class StudentAppViewModel : ViewModel() {

    // ─── Study Log ───────────────────────────────────────────────────────────
    fun addStudyLog(subjectType: SubjectType, minutes: Int, topic: String, productivityRating: Int, customSubjectTitle: String? = null) {
        // A blank topic gets a fixed default text. Any other topic is trimmed.
        val cleanTopic = if (topic.isBlank()) "مطالعه آزاد مباحث درس" else topic.trim()
        // A blank or whitespace-only custom title counts as no custom title.
        val cleanCustomTitle = customSubjectTitle?.trim()?.takeIf { it.isNotEmpty() }
        val resolvedTitle = cleanCustomTitle ?: subjectType.title
        
        // The id comes from the clock, so two calls in the same millisecond get the same id.
        val newStudyEntry = StudyLogEntry(
            id = "log-${System.currentTimeMillis()}",
            subjectEnum = subjectType,
            subjectTitle = resolvedTitle,
            durationMinutes = minutes,
            topicTitle = cleanTopic,
            productivityRating = productivityRating,
            dateStr = "الان",
            weekDayStr = "امروز"
        )

        // MutableStateFlow.update may run this lambda more than once if another writer races it,
        // so it only builds new values and has no side effects.
        _uiState.update { current ->
            // ── اول state محلی را فوری آپدیت می‌کنیم (آفلاین یا آنلاین یکسان) ──
            val updatedSubjects = if (cleanCustomTitle != null) {
                // A custom title is matched by title alone, whatever the type is.
                val match = current.subjects.firstOrNull { it.title == cleanCustomTitle }
                if (match != null) {
                    current.subjects.map { sub ->
                        if (sub.title == cleanCustomTitle) {
                            val newTotalSessions = sub.totalSessions + 1
                            // Integer division truncates the running average. For example, an
                            // average of 30 over 1 session plus a 45-minute session gives (30*1 +
                            // 45) / 2 = 37, not 37.5.
                            val newAverage = ((sub.averageSessionMinutes * sub.totalSessions) + minutes) / newTotalSessions
                            sub.copy(
                                minutesToday = sub.minutesToday + minutes,
                                minutesThisWeek = sub.minutesThisWeek + minutes,
                                minutesThisMonth = sub.minutesThisMonth + minutes,
                                totalSessions = newTotalSessions,
                                averageSessionMinutes = newAverage,
                                longestSessionMinutes = kotlin.math.max(sub.longestSessionMinutes, minutes),
                                recentTopics = listOf(cleanTopic) + sub.recentTopics
                            )
                        } else sub
                    }
                } else {
                    // A new subject goes to the front of the list with a 300-minute weekly target
                    // and this session as its only one.
                    listOf(
                        SubjectItem(
                            id = "subject-custom-${System.currentTimeMillis()}",
                            type = subjectType,
                            title = cleanCustomTitle,
                            minutesToday = minutes,
                            minutesThisWeek = minutes,
                            minutesThisMonth = minutes,
                            targetMinutesPerWeek = 300,
                            totalSessions = 1,
                            averageSessionMinutes = minutes,
                            longestSessionMinutes = minutes,
                            recentTopics = listOf(cleanTopic)
                        )
                    ) + current.subjects
                }
            } else {
                // With no custom title, matching goes by the type's title first, then by type.
                val match = current.subjects.firstOrNull { it.title == resolvedTitle }
                if (match != null) {
                    current.subjects.map { sub ->
                        if (sub.title == resolvedTitle) {
                            val newTotalSessions = sub.totalSessions + 1
                            val newAverage = ((sub.averageSessionMinutes * sub.totalSessions) + minutes) / newTotalSessions
                            sub.copy(
                                minutesToday = sub.minutesToday + minutes,
                                minutesThisWeek = sub.minutesThisWeek + minutes,
                                minutesThisMonth = sub.minutesThisMonth + minutes,
                                totalSessions = newTotalSessions,
                                averageSessionMinutes = newAverage,
                                longestSessionMinutes = kotlin.math.max(sub.longestSessionMinutes, minutes),
                                recentTopics = listOf(cleanTopic) + sub.recentTopics
                            )
                        } else sub
                    }
                } else {
                    // Fallback when no subject has the type's own title. Every subject with this
                    // type gets the session, not only the first one.
                    val match2 = current.subjects.firstOrNull { it.type == subjectType }
                    if (match2 != null) {
                        current.subjects.map { sub ->
                            if (sub.type == subjectType) {
                                val newTotalSessions = sub.totalSessions + 1
                                val newAverage = ((sub.averageSessionMinutes * sub.totalSessions) + minutes) / newTotalSessions
                                sub.copy(
                                    minutesToday = sub.minutesToday + minutes,
                                    minutesThisWeek = sub.minutesThisWeek + minutes,
                                    minutesThisMonth = sub.minutesThisMonth + minutes,
                                    totalSessions = newTotalSessions,
                                    averageSessionMinutes = newAverage,
                                    longestSessionMinutes = kotlin.math.max(sub.longestSessionMinutes, minutes),
                                    recentTopics = listOf(cleanTopic) + sub.recentTopics
                                )
                            } else sub
                        }
                    } else {
                        // Same defaults as a new custom subject, but the id uses a different
                        // prefix so the two kinds can be told apart.
                        listOf(SubjectItem(
                            id = "subject-local-${System.currentTimeMillis()}",
                            type = subjectType,
                            title = resolvedTitle,
                            minutesToday = minutes,
                            minutesThisWeek = minutes,
                            minutesThisMonth = minutes,
                            targetMinutesPerWeek = 300,
                            totalSessions = 1,
                            averageSessionMinutes = minutes,
                            longestSessionMinutes = minutes,
                            recentTopics = listOf(cleanTopic)
                        )) + current.subjects
                    }
                }
            }

            // The local state changes before any network call. The session stays visible even if
            // the upload is later queued or rejected with a 4xx.
            current.copy(
                subjects = updatedSubjects,
                studyLogs = listOf(newStudyEntry) + current.studyLogs,
                isAddingStudyLog = false,
                saveStudyMessage = "✓ مطالعه ثبت شد: $minutes دقیقه ${resolvedTitle}"
            )
        }

        // The message is cleared 3.5 seconds after the session is added.
        viewModelScope.launch {
            delay(3500)
            _uiState.update { it.copy(saveStudyMessage = null) }
        }

        // ─── ثبت روی بک‌اند ──────────────
        viewModelScope.launch {
            try {
                // With no token, nothing is sent or queued. The session exists only in local
                // state.
                val t = token() ?: return@launch
                val payloadJson = JSONObject().apply {
                    put("subject", resolvedTitle)
                    put("minutes", minutes)
                    put("topic", cleanTopic)
                    put("rating", productivityRating)
                }.toString()

                // The online flag is read when this coroutine runs, not when the session was
                // added.
                if (!_uiState.value.isOnline) {
                    // ─── آفلاین: در صف pending ذخیره می‌شود ────────────
                    enqueuePending("study_log", payloadJson)
                    return@launch
                }
                // ─── آنلاین: مستقیم ارسال می‌شود ───────────────────
                val api = getApiOrNull() ?: run {
                    // With no API client, the session is queued as if the app were offline.
                    enqueuePending("study_log", payloadJson)
                    return@launch
                }
                val res = ApiClient.safe {
                    submitStudyLog(api, t, resolvedTitle, minutes, cleanTopic, productivityRating)
                }
                when (res) {
                    is ApiResult.Ok -> {
                        // ─── بارگذاری مجدد شاخص‌ها بعد از ثبت جلسه ───
                        loadAppSummary()
                        // Summary, dashboard and insight are reloaded only after the server
                        // accepts the session.
                        loadDashboard()
                        refreshAiInsightSilently()
                    }
                    is ApiResult.Fail -> {
                        // Client errors are shown to the user and not queued, so a rejected
                        // payload is not resent.
                        if (res.code in 400..499) {
                            showToast("⚠️ مطالعه در سرور ثبت نشد: ${res.message}")
                        } else {
                            // ─── سایر خطاها → در صف ذخیره می‌شود ───────
                            enqueuePending("study_log", payloadJson)
                        }
                    }
                }
            } catch (e: Exception) {
                // ─── خطا → در صف ذخیره می‌شود ───
                try {
                    // The payload is built again here because the one built in the try block is
                    // out of scope. Any failure while queuing is ignored.
                    val payloadJson = JSONObject().apply {
                        put("subject", resolvedTitle)
                        put("minutes", minutes)
                        put("topic", cleanTopic)
                        put("rating", productivityRating)
                    }.toString()
                    enqueuePending("study_log", payloadJson)
                } catch (_: Exception) {}
            }
        }
    }

}
