package com.example.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.AuthStore
import com.example.data.DashboardResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

// Part 3 of 25 of the StudentAppViewModel class. This part covers the background sync
// tickers, restoring cached dashboard and profile state, the health permission refresh
// and logout. It uses these members from the other parts:
//   val _uiState: MutableStateFlow<AppUiState>
//   internal fun getLastHealthSyncContext(): Context?
//   private fun getDashboardMoshi(): Moshi
//   fun getAuthStore(): AuthStore?
//   fun loadAppSummary(silent: Boolean = ...)
//   private fun restoreAppSummaryCache()
//   fun loadScreenTimeHistory()
//   fun syncHealthData(context: Context)
//   fun syncHeartRateOnly(context: Context)
//   suspend fun loadProfile(): Boolean
//   private fun applyDashboard(d: DashboardResponse)
//   fun loadCommunity(silent: Boolean)
//   fun loadProfileSync(silent: Boolean)
//   private fun applyProfileSyncJson(json: String)
//   fun flushPendingOps()
class StudentAppViewModel : ViewModel() {
    private var authStore: AuthStore? = null

    fun refreshHealthPermissionState(context: Context) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val collector = HealthDataCollector(context)
                val status = collector.getPermissionStatus()
                val tier = collector.getDataSourceTier(status)
                // Any failure leaves the current permission state unchanged.
                _uiState.value = _uiState.value.copy(
                    hasHealthPermission = status.anyGranted,
                    dataSourceTier = tier
                )
            } catch (e: Exception) {
                // Silently ignore — do not affect UI
            }
        }
    }

    // ─── Dashboard cache ──────────────────────────────────────────────────────
    // Restores the cached dashboard and profile state from the AuthStore.

    private fun restoreCachedState() {
        viewModelScope.launch {
            // One try covers both restores, so a throw from applyDashboard skips the profile
            // restore; the app summary restore below runs either way.
            try {
                // 1. Restore dashboard cache
                getAuthStore()?.dashboardJson()?.takeIf { it.isNotBlank() }?.let { json ->
                    val moshi = getDashboardMoshi()
                    val adapter = moshi.adapter(DashboardResponse::class.java)
                    // A cache that fails to parse is skipped and the profile restore still runs.
                    val dashboard = try { adapter.fromJson(json) } catch (_: Exception) { null }
                    if (dashboard != null) applyDashboard(dashboard)
                }

                // 2. Restore profile cache
                getAuthStore()?.profileJson()?.takeIf { it.isNotBlank() }?.let { json ->
                    applyProfileSyncJson(json)
                }
            } catch (_: Exception) {}

            // 3. Restore app summary cache
            restoreAppSummaryCache()
        }
    }

    // ─── Background Sync Ticker ───────────────────────────────────────────────

    private var syncTickerJob: Job? = null
    private var healthTickerJob: Job? = null
    private var heartTickerJob: Job? = null

    /**
     * Each ticker has its own guard, so a repeat call starts only the tickers that aren't active.
     */
    fun startSyncTicker() {
        // Guard against double-start
        if (syncTickerJob?.isActive == true) return

        // Every 2 min - flush offline ops, then refresh data while online
        syncTickerJob = viewModelScope.launch {
            while (true) {
                // The delay comes first, so the first refresh runs two minutes (120,000 ms) after
                // start, not immediately.
                delay(120_000L)
                // After logout the loop ends on its next wake, so the job finishes without
                // stopSyncTicker().
                if (!_uiState.value.isLoggedIn) break
                // Pending ops are flushed even when offline, and in their own try so a flush
                // failure doesn't skip the refresh below.
                try { flushPendingOps() } catch (_: Exception) {}
                try {
                    if (_uiState.value.isOnline) {
                        loadProfile()
                        loadProfileSync(silent = true)
                        loadCommunity(silent = true)
                        loadAppSummary()
                        loadScreenTimeHistory()
                        getLastHealthSyncContext()?.let { ctx ->
                            syncHealthData(ctx)
                        }
                    }
                } catch (_: Exception) {}
            }
        }

        // Full health sync every HEALTH_FULL_SYNC_INTERVAL_MS
        if (healthTickerJob?.isActive != true) {
            healthTickerJob = viewModelScope.launch {
                while (true) {
                    delay(HEALTH_FULL_SYNC_INTERVAL_MS)
                    if (!_uiState.value.isLoggedIn) break
                    // With no recorded context the tick is skipped and the loop waits another full
                    // interval.
                    val ctx = getLastHealthSyncContext() ?: continue
                    try { syncHealthData(ctx) } catch (_: Exception) {}
                }
            }
        }

        // Heart rate only sync every HEART_SYNC_INTERVAL_MS
        if (heartTickerJob?.isActive == true) return
        heartTickerJob = viewModelScope.launch {
            while (true) {
                delay(HEART_SYNC_INTERVAL_MS)
                if (!_uiState.value.isLoggedIn) break
                val ctx = getLastHealthSyncContext() ?: continue
                try { syncHeartRateOnly(ctx) } catch (_: Exception) {}
            }
        }
    }

    fun stopSyncTicker() {
        try { syncTickerJob?.cancel() } catch (_: Exception) {}
        try { healthTickerJob?.cancel() } catch (_: Exception) {}
        try { heartTickerJob?.cancel() } catch (_: Exception) {}
        // Clearing the references lets the next startSyncTicker() launch fresh jobs.
        syncTickerJob = null
        healthTickerJob = null
        heartTickerJob = null
    }

    // ─── Logout ──────────────────────────────────────────────────────────────

    fun logout() {
        viewModelScope.launch {
            // A failed store clear does not stop the tickers from stopping or the state from
            // resetting.
            try { getAuthStore()?.clear() } catch (_: Exception) {}
            stopSyncTicker()
            // Clear the session-bound state, keep the rest
            _uiState.update {
                // Fields not listed here, such as hasHealthPermission and dataSourceTier, keep
                // their values.
                it.copy(
                    isLoggedIn = false,
                    authToken = null,
                    userName = null,
                    profileLoaded = false,
                    dashboard = null,
                    isLoading = false,
                    isSyncing = false,
                    isRefreshing = false,
                    hasPendingOps = false,
                    community = emptyList()
                )
            }
        }
    }

    // ─── Constants ────────────────────────────────────────────────────────────

    // Sync intervals of the health and heart rate tickers
    private val HEALTH_FULL_SYNC_INTERVAL_MS: Long
    private val HEART_SYNC_INTERVAL_MS: Long
}
