/*
 * Re-syncs health state and stores the granted count and permission in shared state, using
 * waitingHealthReturn to decide whether to show a toast or close the guide dialog.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.data.HealthConnectManager
import com.example.viewmodel.StudentAppViewModel

class ProfileObserverHealthSync(
    private val healthManager: HealthConnectManager,
    private val viewModel: StudentAppViewModel,
    private val grantedHealthCount: MutableState<Int>,
    private val waitingHealthReturn: MutableState<Boolean>,
    private val healthSyncing: MutableState<Boolean>,
    private val showHealthGuideDialog: MutableState<Boolean>
) {
    suspend fun execute() {
        val hasPermission = healthManager.hasAnyHealthPermission()
        grantedHealthCount.value = healthManager.grantedCount().first
        viewModel.setHealthPermission(hasPermission)

        if (!hasPermission) {
            // The toast appears only if the app was waiting for the user to come back from
            // granting access.
            if (waitingHealthReturn.value) {
                viewModel.showToast("هنوز دسترسی سلامت به فوکوس‌فلو داده نشده است")
            }
            // The flag is cleared on both the early return and the normal path, so the next run
            // starts as not waiting.
            waitingHealthReturn.value = false
            return
        }
        // The flag is passed in before it is reset, so the read can see whether it is handling a
        // return.
        readAndApplyHealth(healthManager, viewModel, healthSyncing, grantedHealthCount, waitingHealthReturn.value)
        if (waitingHealthReturn.value) {
            showHealthGuideDialog.value = false
        }
        waitingHealthReturn.value = false
    }
}
