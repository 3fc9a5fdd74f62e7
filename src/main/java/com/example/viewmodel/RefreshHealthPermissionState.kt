package com.example.viewmodel

import android.content.Context

import com.example.data.HealthConnectManager

import kotlinx.coroutines.flow.update

/** يحدّث حالة إذن Health Connect ويتجاهل أي خطأ. */
suspend fun refreshHealthPermissionState(app: Context, model: StudentAppViewModel) {
    // Failures are swallowed, leaving healthPermissionGranted unchanged.
    runCatching {
        val ctx = app.applicationContext
        val hc = HealthConnectManager(ctx)
        // When Health Connect is unavailable, the previous value is kept, not set to false.
        if (!hc.isAvailable()) {
            return@runCatching
        }
        val granted = hc.hasAnyHealthPermission()
        model._uiState.update { it.copy(healthPermissionGranted = granted) }
    }
}
