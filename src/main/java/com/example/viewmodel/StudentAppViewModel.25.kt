package com.example.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.ApiClient
import com.example.data.ApiResult
import com.example.data.AuthStore
import com.example.data.ProfileSubjectDto
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.json.JSONObject

class StudentAppViewModel : ViewModel() {

    var authStore: AuthStore? = null
        private set

    private var timerJob: Job? = null

    // Sends the operations queued while offline; the ones that fail stay in the queue.
    fun flushPendingOps() {
        viewModelScope.launch {
            // Nothing is sent or removed unless there is a token, the app is online and an API
            // client exists; otherwise the queue is left for a later call.
            val token = token() ?: return@launch
            if (!_uiState.value.isOnline) return@launch
            val api = getApiOrNull() ?: return@launch
            val ops: List<String> = try {
                authStore?.pendingOps() ?: emptyList()
            } catch (e: Exception) {
                // If the queue cannot be read, nothing is sent and the stored queue is left
                // unchanged.
                return@launch
            }
            if (ops.isEmpty()) return@launch

            val remaining = ArrayList<String>()
            // Entries are sent one at a time in queue order, and failed entries keep that order in
            // remaining.
            for (raw in ops) {
                // True removes the entry from the queue. An unknown type, unparseable JSON or a
                // thrown exception gives false, so the entry stays queued.
                val done: Boolean = try {
                    val op = JSONObject(raw)
                    val type = op.optString("type")
                    val data: JSONObject? = try {
                        op.getJSONObject("data")
                    } catch (e: Exception) {
                        null
                    }
                    // Name falls back to an empty string, while phone falls back to the phone held
                    // in the UI state.
                    val name = try {
                        authStore?.name()
                    } catch (e: Exception) {
                        null
                    } ?: ""
                    val phone = try {
                        authStore?.phone() ?: _uiState.value.phone
                    } catch (e: Exception) {
                        _uiState.value.phone
                    }

                    when (type) {
                        "ticket" -> ApiClient.safe { api.createTicket(token, data, name, phone) } is ApiResult.Ok
                        "ticket_reply" -> {
                            // A missing ticket_id reads as 0, which fails the check below, so the
                            // entry is dropped.
                            val ticketId = data?.optInt("ticket_id", 0) ?: 0
                            val body = data?.optString("body") ?: ""
                            if (ticketId > 0 && body.isNotBlank()) {
                                ApiClient.safe { api.replyTicket(token, ticketId, body) } is ApiResult.Ok
                            } else {
                                // Incomplete entries are dropped from the queue
                                true
                            }
                        }
                        "recovery_reply" -> {
                            val ticketId = data?.optInt("ticket_id", 0) ?: 0
                            val body = data?.optString("body") ?: ""
                            val recoveryKey = data?.optString("recovery_key") ?: ""
                            if (ticketId > 0 && body.isNotBlank() && recoveryKey.isNotBlank()) {
                                ApiClient.safe { api.recoveryReply(recoveryKey, ticketId, body) } is ApiResult.Ok
                            } else {
                                true
                            }
                        }
                        "study_log" -> {
                            val subject = data?.optString("subject") ?: ""
                            val minutes = data?.optInt("minutes", 0) ?: 0
                            val topic = data?.optString("topic") ?: ""
                            // A missing rating is sent as 3.
                            val rating = data?.optInt("rating", 3) ?: 3
                            if (subject.isBlank() || minutes <= 0) {
                                true
                            } else {
                                ApiClient.safe {
                                    api.addStudyLog(token, subject, minutes, topic, rating)
                                } is ApiResult.Ok
                            }
                        }
                        "focus_session" -> {
                            val subject = data?.optString("subject") ?: ""
                            val minutes = data?.optInt("minutes", 0) ?: 0
                            if (subject.isBlank() || minutes <= 0) {
                                true
                            } else {
                                ApiClient.safe {
                                    api.logFocusSession(token, subject, data, minutes)
                                } is ApiResult.Ok
                            }
                        }
                        "community" -> ApiClient.safe { api.createPost(token, data, name, phone) } is ApiResult.Ok
                        "profile" -> {
                            // One non-object element makes the whole list null rather than
                            // partial; a missing coef counts as 1.0.
                            val subjects: List<ProfileSubjectDto>? = try {
                                data?.optJSONArray("subjects")?.let { array ->
                                    List(array.length()) { index ->
                                        val item = array.getJSONObject(index)
                                        ProfileSubjectDto(item.optString("title"), item.optDouble("coef", 1.0))
                                    }
                                }
                            } catch (e: Exception) {
                                null
                            }
                            val targets: List<String>? = try {
                                data?.optJSONArray("targets")?.let { array ->
                                    List(array.length()) { index -> array.optString(index) }
                                }
                            } catch (e: Exception) {
                                null
                            }
                            ApiClient.safe {
                                api.updateProfile(token, name, phone, data, subjects, targets)
                            } is ApiResult.Ok
                        }
                        else -> false
                    }
                } catch (e: Exception) {
                    false
                }
                if (!done) remaining.add(raw)
            }

            // If this write fails, entries already sent stay stored and are sent again on the next
            // flush.
            try {
                authStore?.replacePendingOps(remaining)
            } catch (e: Exception) {
                // The stored queue is left as it was
            }

            // The count reflects this pass even when the stored queue could not be replaced.
            _uiState.update { it.copy(pendingOpCount = remaining.size) }
            // Sent and dropped entries both shrink the queue. With 3 queued and 1 failing, 1 < 3
            // triggers the reloads.
            if (remaining.size < ops.size) {
                loadCommunity(true)
                loadTickets()
                loadProfileSync(true)
                loadAppSummary()
                loadDashboard()
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        timerJob?.cancel()
    }
}
