package com.example.viewmodel

import com.example.data.ApiResult
import com.example.data.ApiService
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
        minHeartRateBpm = if (data.minHeartRateBpm > 0) data.minHeartRateBpm else null,
        maxHeartRateBpm = if (data.maxHeartRateBpm > 0) data.maxHeartRateBpm else null,
        heartRateBpm = if (data.heartRateBpm > 0) data.heartRateBpm else null,
        caloriesKcal = data.caloriesKcal,
        weightKg = data.weightKg
    ))
    return logResp
}
