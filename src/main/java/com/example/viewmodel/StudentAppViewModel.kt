package com.example.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.ApiClient
import com.example.data.ApiService
import com.example.data.AuthStore
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class StudentAppViewModel : ViewModel() {
    private val _uiState = MutableStateFlow(AppUiState())
    val uiState: StateFlow<AppUiState> = _uiState.asStateFlow()

    private var timerJob: Job? = null
    private var healthTickerJob: Job? = null
    private var heartTickerJob: Job? = null
    private val HEART_SYNC_INTERVAL_MS: Long = 60_000L // 60s
    private val HEALTH_FULL_SYNC_INTERVAL_MS: Long = 300_000L // 5min
    private var syncTickerJob: Job? = null

    internal var lastHealthSyncContext: Context? = null

    var api: ApiService? = null
    var authStore: AuthStore? = null

    private var lastInsightFingerprint: String? = null

    private val dashboardMoshi: Moshi by lazy {
        Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
    }

    private var screenTimeGranted: Boolean = false
    private fun getApiOrNull(): ApiService? {
        // An assigned api wins; otherwise ApiClient is tried, and any exception becomes null.
        return api ?: try {
            ApiClient.api()
        } catch (_: Exception) {
            null
        }
    }
    /**
     * Null when no authStore is set.
     */
    private suspend fun token(): String? = authStore?.token()

    // ---------- Connectivity ----------
    fun setOnline(online: Boolean) {
        // Read before the update so the flush runs only on a real offline-to-online transition;
        // repeated online calls do not flush again.
        val wasOffline = !_uiState.value.isOnline
        _uiState.update { it.copy(isOnline = online) }
        if (wasOffline && online && _uiState.value.isLoggedIn) {
            // Flush pending ops once back online
            viewModelScope.launch {
                // Flush failures are swallowed; pending ops wait for the next reconnect.
                try { flushPendingOps() } catch (_: Exception) {}
            }
        }
    }

    // ---------- Helpers ----------
    private fun requireOnline(): Boolean = if (_uiState.value.isOnline) true else {
        showToast("برای داده\u200cی دقیق به اینترنت وصل شو"); false
    }

}
