package com.example.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.ApiClient
import com.example.data.ApiResult
import com.example.data.TicketReply
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.json.JSONObject

class StudentAppViewModel : ViewModel() {

    /**
     * Optimistic-UI ticket reply.
     * The reply bubble appears instantly in the chat thread. Online → it is sent
     * right away and the tickets are reloaded; if sending fails it is queued via
     * [enqueuePending]. Offline → it is queued via [enqueuePending] and sent once
     * connectivity returns.
     */
    fun replyTicket(ticketId: Int, body: String, onDone: () -> Unit) {
        val clean = body.trim()
        // Blank bodies and non-positive ids return without calling onDone.
        if (clean.isBlank() || ticketId <= 0) return
        viewModelScope.launch {
            // Without a token nothing is shown and onDone is never called.
            val token = token() ?: return@launch
            // Formats in Tehran time and falls back to fixed text if formatting throws.
            val nowIso = try {
                java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).apply {
                    timeZone = java.util.TimeZone.getTimeZone("Asia/Tehran")
                }.format(java.util.Date())
            } catch (e: Exception) { "الان" }

            // Optimistic bubble visible in the thread immediately.
            val optimistic = TicketReply(
                body = clean, isFromAdmin = false, createdId = 0, createdAt = nowIso, persianDate = nowIso
            )
            _uiState.update { state ->
                state.copy(isSendingReply = true, tickets = state.tickets.map { t ->
                    if (t.id == ticketId) t.copy(status = "new", replies = (t.replies ?: emptyList()) + optimistic) else t
                })
            }
            // onDone runs before any send attempt, so the caller cannot tell whether the reply was
            // delivered, queued or dropped.
            onDone()

            if (!_uiState.value.isOnline) {
                enqueuePending("ticket_reply", JSONObject().put("ticket_id", ticketId).put("body", clean).toString())
                _uiState.update { it.copy(isSendingReply = false) }
                showToast("آفلاین است — پاسخ پس از اتصال ارسال می‌شود")
                return@launch
            }
            // Without an API the optimistic bubble stays in the thread but the reply is neither
            // sent nor queued.
            val api = getApiOrNull() ?: run {
                _uiState.update { it.copy(isSendingReply = false) }
                return@launch
            }
            when (ApiClient.safe { api.replyRes(token, ticketId, clean) }) {
                is ApiResult.Ok -> {
                    _uiState.update { it.copy(isSendingReply = false) } // real thread arrives with the loadTickets refresh below
                    loadTickets(silent = true)
                }
                is ApiResult.Fail -> {
                    _uiState.update { it.copy(isSendingReply = false) }
                    // The queued payload matches the offline branch, so both paths replay the same
                    // way.
                    enqueuePending("ticket_reply", JSONObject().put("ticket_id", ticketId).put("body", clean).toString())
                    showToast("در صف ارسال قرار گرفت — بعداً سینک می‌شود")
                }
            }
        }
    }
}
