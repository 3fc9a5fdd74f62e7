package com.example.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.ApiClient
import com.example.data.ApiResult
import com.example.data.AuthStore
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.json.JSONObject

class StudentAppViewModel : ViewModel() {
    var authStore: AuthStore? = null
        private set

    fun sendCommunityPost(body: String) {
        val clean = body.trim()
        // The trimmed body is what gets sent or queued; a whitespace-only body returns before any
        // coroutine starts.
        if (clean.isBlank()) return
        viewModelScope.launch {
            // Without a token the post is dropped silently, even when offline, so nothing is
            // queued.
            val token = token() ?: return@launch
            // Profile lookups are best-effort; failures fall back to defaults
            val name = try {
                authStore?.name()
            } catch (e: Exception) {
                null
            } ?: ""
            val phone = try {
                authStore?.phone()
            } catch (e: Exception) {
                null
            } ?: _uiState.value.phone
            if (!_uiState.value.isOnline) {
                // The queued payload carries only the body, not the name or phone looked up above.
                enqueuePending("community", JSONObject().put("body", clean).toString())
                showToast("\u0622\u0641\u0644\u0627\u06cc\u0646 \u0627\u0633\u062a \u2014 \u067e\u06cc\u0627\u0645 \u0628\u0639\u062f\u0627\u064b \u0627\u0631\u0633\u0627\u0644 \u0645\u06cc\u200c\u0634\u0648\u062f")
                return@launch
            }
            // Reached only when online; a null API ends here with no toast, no queueing, and
            // communitySending left unchanged.
            val api = getApiOrNull() ?: return@launch
            _uiState.update { it.copy(communitySending = true) }
            val res = ApiClient.safe { api.sendCommunityPost(token, clean, name, phone) }
            when (res) {
                is ApiResult.Ok -> {
                    _uiState.update { it.copy(communitySending = false) }
                    showToast("\u0628\u0639\u062f \u0627\u0632 \u062a\u0627\u06cc\u06cc\u062f \u0645\u062f\u06cc\u0631\u06cc\u062a \u0642\u0631\u0627\u0631 \u062f\u0627\u062f\u0647 \u0645\u06cc\u0634\u0647")
                    loadCommunity(true)
                }
                is ApiResult.Fail -> {
                    _uiState.update { it.copy(communitySending = false) }
                    // Failed sends are queued for a later sync
                    enqueuePending("community", JSONObject().put("body", clean).toString())
                    showToast("\u062f\u0631 \u0635\u0641 \u0627\u0631\u0633\u0627\u0644 \u0642\u0631\u0627\u0631 \u06af\u0631\u0641\u062a \u2014 \u0628\u0639\u062f\u0627\u064b \u0633\u06cc\u0646\u06a9 \u0645\u06cc\u200c\u0634\u0648\u062f")
                }
            }
        }
    }
}
