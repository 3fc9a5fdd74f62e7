/*
 * Handles a health permission launcher's result by storing the first value of grantedCount() in
 * shared state, then opening the guide dialog when no permission is found, or otherwise marking
 * permission in the view model and calling readAndApplyHealth.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.data.HealthConnectManager
import com.example.viewmodel.StudentAppViewModel

class ProfileHealthLauncherResult(
    private val healthManager: HealthConnectManager,
    private val viewModel: StudentAppViewModel,
    private val grantedHealthCount: MutableState<Int>,
    private val healthSyncing: MutableState<Boolean>,
    private val showHealthGuideDialog: MutableState<Boolean>
) {
    suspend fun execute() {
        val granted = healthManager.hasAnyHealthPermission()
        // The count is refreshed before the branch, so it is updated even when nothing was
        // granted.
        grantedHealthCount.value = healthManager.grantedCount().first
        if (!granted) {
            showHealthGuideDialog.value = true
        } else {
            // This path only sets the flag to true; the denied branch leaves the view model's flag
            // as it was.
            viewModel.setHealthPermission(true)
            readAndApplyHealth(healthManager, viewModel, healthSyncing, grantedHealthCount, wasWaitingReturn = true)
        }
    }
}
