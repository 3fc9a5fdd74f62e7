/*
 * Copies whether any Health Connect permission is granted into the view model's UI state, and
 * swallows every error.
 */
package com.example.viewmodel

import android.content.Context

import com.example.data.HealthConnectManager

import kotlinx.coroutines.flow.update

/** يحدّث حالة إذن Health Connect ويتجاهل أي خطأ. */
suspend fun refreshHealthPermissionState(context: Context, model: StudentAppViewModel) {
    runCatching {
        val healthConnect = HealthConnectManager(context.applicationContext)
        // When Health Connect is unavailable, the flag keeps its previous value rather than being
        // set to false.
        if (!healthConnect.isAvailable()) {
            return@runCatching
        }
        val granted = healthConnect.hasAnyHealthPermission()
        model._uiState.update { it.copy(healthPermissionGranted = granted) }
    }
}
