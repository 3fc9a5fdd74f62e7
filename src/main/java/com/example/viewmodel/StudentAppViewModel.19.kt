package com.example.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.ApiClient
import com.example.data.ApiResult
import com.example.model.CompletedSessionSummary
import com.example.model.SubjectType
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.json.JSONObject

class StudentAppViewModel : ViewModel() {

    private var timerJob: Job? = null

    fun endFocus(completed: Boolean) {
        // Stops the countdown before its values are read and reset below.
        timerJob?.cancel()

        // Captured before the reset at the end, so the upload and summary describe the session
        // that just ended.
        val session = _uiState.value.focusState
        // Kept at least 1 so a zero-minute plan still yields a positive duration.
        val plannedSec = (session.plannedMinutes * 60).coerceAtLeast(1)
        // A completed session counts the full plan whatever time is left.
        val spentSec = if (completed) plannedSec else plannedSec - session.remainingSeconds
        // Whole minutes, floored and at least 1. For example, 25 planned with 90 s left gives 1410
        // s, which is 23 min. Quitting after 20 s still counts as 1.
        val spentMinutes = (spentSec / 60).coerceAtLeast(1)
        
        val summary = CompletedSessionSummary(
            subject = session.selectedSubject, 
            plannedMinutes = session.plannedMinutes, 
            actualMinutes = spentMinutes, 
            sessionNumber = session.currentSessionNumber, 
            totalSessions = session.totalSessionsGoal, 
            completed = completed
        )

        viewModelScope.launch {
            try {
                // Without a token the session is neither sent nor queued.
                val authToken = token() ?: return@launch
                val subjectTitle = session.selectedSubject.title
                val topicStr = if (completed) "تمرکز کامل" else "تمرکز نیمه\u200cکاره"
                val scoreVal = if (completed) 4 else 2
                
                val payloadJson = JSONObject()
                    .put("subject", subjectTitle)
                    .put("topic", topicStr)
                    .put("minutes", spentMinutes)
                    .put("rating", scoreVal)
                    .put("completed", completed)
                    .toString()
                
                // Offline, or with no service available, the payload is queued instead of sent.
                if (_uiState.value.isOnline) {
                    val svc = getApiOrNull()
                    if (svc == null) {
                        enqueuePending("focus_session", payloadJson)
                        return@launch
                    }

                    val resultWrapper = ApiClient.safe {
                        svc.logFocusSession(authToken, subjectTitle, topicStr, spentMinutes, scoreVal, completed)
                    }

                    when (resultWrapper) {
                        is ApiResult.Ok -> {
                            // Summary and dashboard are refreshed only after the server accepts
                            // the session.
                            loadAppSummary()
                            loadDashboard()
                        }
                        is ApiResult.Fail -> {
                            // Client errors are shown briefly; other failures are queued for a later retry.
                            if (resultWrapper.code in 400..499) {
                                _uiState.update { it.copy(errorMessage = "\u26a0\ufe0f جلسه ثبت نشد: ${resultWrapper.message}") }
                                delay(3000)
                                _uiState.update { it.copy(errorMessage = null) }
                            } else {
                                enqueuePending("focus_session", payloadJson)
                            }
                        }
                    }
                } else {
                    enqueuePending("focus_session", payloadJson)
                }
            } catch (e: Exception) {
                // Any failure in the upload path falls back to queuing a payload rebuilt from the
                // captured values. A failure while queuing is ignored.
                try {
                    val errorTopic = if (completed) "تمرکز کامل" else "تمرکز نیمه\u200cکاره"
                    val errorPayloadJson = JSONObject()
                        .put("subject", session.selectedSubject.title)
                        .put("topic", errorTopic)
                        .put("minutes", spentMinutes)
                        .put("rating", if (completed) 4 else 2)
                        .put("completed", completed)
                        .toString()
                    enqueuePending("focus_session", errorPayloadJson)
                } catch (_: Exception) {
                }
            }
        }

        _uiState.update { current ->
            val nextSessionNum = if (current.focusState.currentSessionNumber < current.focusState.totalSessionsGoal) {
                current.focusState.currentSessionNumber + 1
            } else {
                1
            }

            current.copy(
                focusState = current.focusState.copy(
                    isRunning = false,
                    dndActive = false,
                    currentSessionNumber = nextSessionNum,
                    remainingSeconds = current.focusState.plannedMinutes * 60,
                    todayCompletedMinutes = current.focusState.todayCompletedMinutes + spentMinutes,
                    completedSessionsToday = current.focusState.completedSessionsToday + 1,
                    lastCompletedSuccess = completed
                ),
                unfinishedFocusMinutes = if (completed) 0 else spentMinutes,
                screen = SubScreen.ActiveFocus,
                completionSummary = summary
            )
        }
    }

    fun dismissCompletionDialog() {
        _uiState.update { 
            it.copy(completionSummary = null)
        }
    }

    fun startBreak(minutes: Int) {
        dismissCompletionDialog()
        // A break reuses the focus flow under SubjectType.OTHER, after closing the completion
        // dialog.
        startFocus(SubjectType.OTHER, minutes, false, false)
    }
}
