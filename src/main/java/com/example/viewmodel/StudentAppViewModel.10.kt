package com.example.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.ApiClient
import com.example.data.ApiResult
import com.example.data.AuthStore
import com.example.data.TicketCreate
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.json.JSONObject

class StudentAppViewModel : ViewModel() {

    var authStore: AuthStore? = null

    // Date daysAgo days back in Tehran time as yyyy-MM-dd, or "" on failure.
    private fun ymd(daysAgo: Int): String {
        return try {
            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            sdf.timeZone = TimeZone.getTimeZone("Asia/Tehran")
            val cal = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tehran"))
            cal.add(Calendar.DAY_OF_YEAR, -daysAgo)
            sdf.format(cal.time)
        } catch (e: Exception) {
            ""
        }
    }

    private fun loadProfileFromServer() {
        viewModelScope.launch { loadProfile() }
    }

    fun loadTickets(silent: Boolean = false) {
        if (!_uiState.value.isOnline) return
        viewModelScope.launch {
            val a = getApiOrNull() ?: return@launch
            val t = token() ?: return@launch
            // A silent load leaves the loading flag alone and suppresses the error toast. Either
            // result still clears the flag.
            if (!silent) _uiState.update { it.copy(ticketsLoading = true) }
            when (val result = ApiClient.safe { a.tickets(t) }) {
                is ApiResult.Ok -> _uiState.update { it.copy(tickets = result.data.allTickets, ticketsLoading = false) }
                is ApiResult.Fail -> {
                    _uiState.update { it.copy(ticketsLoading = false) }
                    if (!silent) showToast(result.message)
                }
            }
        }
    }

    fun sendTicket(subject: String, body: String, onDone: () -> Unit = {}) {
        viewModelScope.launch {
            // Without a token the coroutine ends before the offline check, so nothing is queued
            // and no toast is shown.
            val t = token() ?: return@launch
            // Store errors fall back to an empty name, or to the phone held in UI state.
            val name = try { authStore?.name() } catch (_: Exception) { null } ?: ""
            val phone = try { authStore?.phone() } catch (_: Exception) { null } ?: _uiState.value.phone
            // Offline tickets are queued with only subject and body. The name and phone read above
            // are not stored, and onDone still runs so the caller can close its form.
            if (!_uiState.value.isOnline) {
                val json = JSONObject().put("subject", subject).put("body", body).toString()
                enqueuePending("ticket", json)
                showToast("آفلاین است — تیکت بعداً ارسال می‌شود")
                onDone(); return@launch
            }
            val a = getApiOrNull() ?: return@launch
            when (val result = ApiClient.safe { a.sendTicket(t, TicketCreate(subject, body, name, phone)) }) {
                is ApiResult.Ok -> { loadTickets(silent = true); showToast("✓ تیکت شما ثبت شد"); onDone() }
                is ApiResult.Fail -> {
                    // A failed send is queued instead of dropped, so the form closes the same way
                    // as on success.
                    val json = JSONObject().put("subject", subject).put("body", body).toString()
                    enqueuePending("ticket", json)
                    showToast("در صف ارسال قرار گرفت — بعداً سینک می‌شود"); onDone()
                }
            }
        }
    }

}
