package com.example.viewmodel

import android.content.Context
import com.example.data.ApiResult
import com.example.data.ApiService
import com.example.data.HealthConnectManager
import com.example.data.HealthSyncRequest
import com.example.data.HealthSyncResponse
import com.example.model.HealthData

/**
 * Sleep comes from sleepMin, not data. Heart-rate values of zero or below go out as null; steps,
 * active minutes, calories and weight pass through unchanged.
 */
suspend fun ApiService.requestHealthSync(tk: String, data: HealthData, sleepMin: Int): ApiResult<HealthSyncResponse> {
    val logResp = healthSync(HealthSyncRequest(
        token = tk,
        steps = data.steps,
        sleepMinutes = sleepMin,
        activeMinutes = data.activeMinutes,
        heartMin = if (data.minHeartRateBpm > 0) data.minHeartRateBpm else null,
        heartMax = if (data.maxHeartRateBpm > 0) data.maxHeartRateBpm else null,
        heartAvg = if (data.heartRateBpm > 0) data.heartRateBpm else null,
        calories = data.caloriesKcal,
        weightKg = data.weightKg
    ))
    return logResp
}

/**
 * Sends only today's heart rate; the other health fields are left out, so the server keeps them.
 */
suspend fun heartRateSyncRequest(api: ApiService, tk: String, hr: HealthConnectManager.HeartRateToday): ApiResult<HealthSyncResponse> =
    api.healthSync(HealthSyncRequest(
        token = tk,
        heartMin = if (hr.min > 0) hr.min else null,
        heartMax = if (hr.max > 0) hr.max else null,
        heartAvg = if (hr.bpm > 0) hr.bpm else null
    ))

/**
 * Reads today's Health Connect data over the current figures and hands it to applyHealthData,
 * which shows it and sends it to the server. Without Health Connect or any permission nothing
 * changes.
 */
suspend fun syncHealthDataBody(context: Context, model: StudentAppViewModel) {
    val hc = HealthConnectManager(context.applicationContext)
    if (!hc.isAvailable() || !hc.hasAnyHealthPermission()) return
    val data = hc.readToday(model.uiState.value.health) ?: return
    model.applyHealthData(data)
}
