package com.example.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.ApiClient
import com.example.data.ApiResult
import com.example.data.AuthStore
import com.example.data.RecoveryReplyRequest
import com.example.data.TicketReply
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.json.JSONObject

class StudentAppViewModel : ViewModel() {

    private var authStore: AuthStore? = null

    fun sendGuestRecoveryReply(body: String) {
        val clean = body.trim()
        if (clean.isBlank()) return
        viewModelScope.launch {
            // Both the key and the ticket id are required. A missing value or a store error drops
            // the reply silently, before any UI change.
            val key = try { getAuthStore()?.recoveryKey() } catch (_: Exception) { null } ?: return@launch
            val ticketId = try { getAuthStore()?.recoveryTicketId() } catch (_: Exception) { null } ?: return@launch
            // نمایش خوش‌بینانه در UI
            val nowFa = try {
                // Locale.US keeps the digits ASCII, and the fixed zone gives the same time
                // whatever zone the device uses.
                SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                    .apply { timeZone = TimeZone.getTimeZone("Asia/Tehran") }.format(Date())
            } catch (_: Exception) { "الان" }
            // The id of 0 only marks a local reply. On success the server's ticket replaces the
            // whole list, and on failure this entry stays visible while the queued copy waits.
            val optimistic = TicketReply(body = clean, isAdmin = false, id = 0, createdAt = nowFa, createdAtFa = nowFa)
            // If no guest ticket is loaded, this leaves it null but still sets the sending flag.
            _uiState.update { cur ->
                val nt = cur.guestRecoveryTicket?.copy(
                    replies = (cur.guestRecoveryTicket.replies ?: emptyList()) + optimistic,
                    status = "new"
                )
                cur.copy(guestRecoveryTicket = nt, guestRecoverySending = true)
            }
            // آفلاین → روی صف
            if (!_uiState.value.isOnline || getApiOrNull() == null) {
                // Same payload as the failure branch, so a later sync sends queued replies the
                // same way whichever path queued them.
                enqueuePending("recovery_reply", JSONObject()
                    .put("ticket_id", ticketId).put("body", clean).put("recovery_key", key).toString())
                _uiState.update { it.copy(guestRecoverySending = false) }
                showToast("\u0622\u0641\u0644\u0627\u06cc\u0646 \u0627\u0633\u062a \u2014 \u067e\u0627\u0633\u062e \u067e\u0633 \u0627\u0632 \u0627\u062a\u0635\u0627\u0644 \u0627\u0631\u0633\u0627\u0644 \u0645\u06cc\u200c\u0634\u0648\u062f")
                return@launch
            }
            val api = getApiOrNull() ?: return@launch
            when (val r = ApiClient.safe { api.recoveryReply(
                RecoveryReplyRequest(body = clean), recoveryKey = key, ticketId = ticketId) }) {
                is ApiResult.Ok -> {
                    _uiState.update {
                        it.copy(
                            guestRecoveryTicket = r.data.ticket ?: it.guestRecoveryTicket,
                            guestRecoverySending = false
                        )
                    }
                }
                is ApiResult.Fail -> {
                    enqueuePending("recovery_reply", JSONObject()
                        .put("ticket_id", ticketId).put("body", clean).put("recovery_key", key).toString())
                    _uiState.update { it.copy(guestRecoverySending = false) }
                    showToast("\u062f\u0631 \u0635\u0641 \u0627\u0631\u0633\u0627\u0644 \u0642\u0631\u0627\u0631 \u06af\u0631\u0641\u062a \u2014 \u0628\u0639\u062f\u0627\u064b \u0633\u06cc\u0646\u06a9 \u0645\u06cc\u200c\u0634\u0648\u062f")
                }
            }
        }
    }

    fun setForgotNotify(enabled: Boolean) {
        viewModelScope.launch {
            // Store errors are swallowed and no state changes.
            try { getAuthStore()?.setForgotNotify(enabled) } catch (_: Exception) {}
        }
    }

    private fun onLoggedInFresh() {
        loadDashboard()
        loadProfileSync()
        loadCommunity(silent = true)
        loadTickets()
        loadAppSummary()
        loadScreenTimeHistory()
        startSyncTicker()
    }

    fun loadDashboard() {
        // Offline, only cached state is restored and no request is made.
        if (!_uiState.value.isOnline) {
            restoreCachedState()
            return
        }
        viewModelScope.launch { loadProfile() }
    }

    fun dailyStudyTargetMinutes(): Int? {
        val targets = _uiState.value.profileTargets
        if (targets.isEmpty()) return null
        val isStudy: (String) -> Boolean = { t ->
            val s = t.lowercase()
            s.contains("\u0645\u0637\u0627\u0644\u0639\u0647") || s.contains("study") ||
                s.contains("\u062a\u0645\u0631\u06a9\u0632") || s.contains("focus")
        }
        val hasTime: (String) -> Boolean = { t -> parseTargetMinutes(t) != null }
        // هدف «مطالعه/تمرکز»ِ حاوی زمان را ترجیح بده، وگرنه نخستین هدفِ حاوی زمان، وگرنه نخستین هدف مطالعه/تمرکز.
        val study = targets.firstOrNull { isStudy(it) && hasTime(it) }
            ?: targets.firstOrNull(hasTime)
            ?: targets.firstOrNull(isStudy)
            ?: return null
        // When only the study-without-time fallback matched, parsing yields null, so the result is
        // null.
        return parseTargetMinutes(study)
    }

}
