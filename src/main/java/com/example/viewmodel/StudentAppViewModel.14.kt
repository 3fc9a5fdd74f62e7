package com.example.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.ApiClient
import com.example.data.HealthConnectManager
import com.example.data.ScreenTimeSnapshot
import com.example.model.AppUsageItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class StudentAppViewModel : ViewModel() {

    private var lastHealthSyncContext: Context? = null

    var screenTimeGranted: Boolean = false

    /** Marca si la app ya concedió permisos de Health Connect. */
    fun setHealthPermission(granted: Boolean) {
        _uiState.update { it.copy(healthPermissionGranted = granted) }
    }

    fun syncHealthData(context: Context) {
        // Application context is kept so the ViewModel never holds an Activity.
        lastHealthSyncContext = context.applicationContext
        viewModelScope.launch(Dispatchers.IO) {
            syncHealthDataBody(context, this@StudentAppViewModel)
        }
    }

    /**
     * Solo pulso de hoy (último + min/máx del día). No pisa sueño, pasos ni SpO₂.
     */
    fun syncHeartRateOnly(context: Context) {
        viewModelScope.launch(Dispatchers.IO) {
            // Exceptions from the reads or the request are swallowed here, so a failed sync leaves
            // state unchanged.
            runCatching {
                // Each return@launch silently ends the whole coroutine and sends nothing.
                if (!_uiState.value.isOnline) return@launch
                val app = context.applicationContext
                val hc = HealthConnectManager(app)
                if (!hc.isAvailable()) return@launch
                if (!hc.hasAnyHealthPermission()) return@launch
                val hr = hc.readHeartRateToday() ?: return@launch
                // A reading with bpm, min and max all zero or below counts as empty and is not
                // sent.
                if (hr.bpm <= 0 && hr.min <= 0 && hr.max <= 0) return@launch
                val api = getApiOrNull() ?: return@launch
                val t = token() ?: return@launch
                ApiClient.safe { heartRateSyncRequest(api, t, hr) }
            }
        }
    }

    /** Solo en RAM. */
    fun applyScreenTimeSnapshot(snap: ScreenTimeSnapshot) {
        _uiState.update { state ->
            val total = snap.totalMinutes.coerceAtLeast(0)
            state.copy(
                screenTime = state.screenTime.copy(
                    totalMinutes = total,
                    appUsage = snap.topApps.map { a ->
                        val prog = if (total > 0) (a.minutes.toFloat() / total.toFloat()) else 0f
                        AppUsageItem(
                            appName = a.label,
                            packageName = a.packageName,
                            durationMinutes = a.minutes,
                            usageProportion = prog.coerceIn(0f, 1f),
                        )
                    },
                    peakActivityHour = snap.peakHour,
                ),
            )
        }
    }


    fun syncScreenTime(context: Context) { viewModelScope.launch(Dispatchers.IO) { syncScreenTimeBody(context, this@StudentAppViewModel) } }
}
