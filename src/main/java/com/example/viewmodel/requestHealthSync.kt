package com.example.viewmodel

import android.content.Context
import com.example.data.ApiResult
import com.example.data.ApiService
import com.example.data.HealthConnectManager
import com.example.data.HealthSyncRequest
import com.example.data.HealthSyncResponse
import com.example.model.HealthData

/**
 * Sleep comes from sleepMinutes, not data. Heart-rate values of zero or below go out as null; steps,
 * active minutes, calories and weight pass through unchanged.
 */
suspend fun ApiService.requestHealthSync(token: String, data: HealthData, sleepMinutes: Int): ApiResult<HealthSyncResponse> {
    return healthSync(HealthSyncRequest(
        token = token,
        steps = data.steps,
        sleepMinutes = sleepMinutes,
        activeMinutes = data.activeMinutes,
        heartMin = if (data.minHeartRateBpm > 0) data.minHeartRateBpm else null,
        heartMax = if (data.maxHeartRateBpm > 0) data.maxHeartRateBpm else null,
        heartAvg = if (data.heartRateBpm > 0) data.heartRateBpm else null,
        calories = data.caloriesKcal,
        weightKg = data.weightKg
    ))
}

/**
 * Sends only today's heart rate; the other health fields are left out, so the server keeps them.
 */
suspend fun heartRateSyncRequest(api: ApiService, token: String, heartRate: HealthConnectManager.HeartRateToday): ApiResult<HealthSyncResponse> =
    api.healthSync(HealthSyncRequest(
        token = token,
        heartMin = if (heartRate.min > 0) heartRate.min else null,
        heartMax = if (heartRate.max > 0) heartRate.max else null,
        heartAvg = if (heartRate.bpm > 0) heartRate.bpm else null
    ))

/**
 * Reads today's Health Connect data over the current figures and hands it to applyHealthData,
 * which shows it and sends it to the server. Without Health Connect or any permission nothing
 * changes.
 */
suspend fun syncHealthDataBody(context: Context, model: StudentAppViewModel) {
    val healthConnect = HealthConnectManager(context.applicationContext)
    if (!healthConnect.isAvailable() || !healthConnect.hasAnyHealthPermission()) return
    val data = healthConnect.readToday(model.uiState.value.health) ?: return
    model.applyHealthData(data)
}
