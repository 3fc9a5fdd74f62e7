/*
 * Rechecks health permission, stores the result in the view model, and then shows a toast when
 * nothing is granted, or runs readAndApplyHealth and closes the guide dialog.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.data.HealthConnectManager
import com.example.viewmodel.StudentAppViewModel

class ProfileHealthPermissionCheck(
    private val healthManager: HealthConnectManager,
    private val viewModel: StudentAppViewModel,
    private val healthSyncing: MutableState<Boolean>,
    private val grantedHealthCount: MutableState<Int>,
    private val showHealthGuideDialog: MutableState<Boolean>
) {
    suspend fun execute() {
        val granted = healthManager.hasAnyHealthPermission()
        // Both outcomes are written, so a false result clears a permission flag that was set
        // earlier.
        viewModel.setHealthPermission(granted)
        if (!granted) {
            viewModel.showToast("هنوز مجوزی در Health Connect برای فوکوس‌فلو روشن نشده است")
        } else {
            readAndApplyHealth(healthManager, viewModel, healthSyncing, grantedHealthCount, wasWaitingReturn = true)
            // The dialog closes only after readAndApplyHealth returns, so it stays open while the
            // read runs or if the read throws.
            showHealthGuideDialog.value = false
        }
    }
}
