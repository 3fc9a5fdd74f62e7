/*
 * Calls readAndApplyHealth with the shared syncing and count states and a fixed wasWaitingReturn
 * of true, without checking permission first.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.data.HealthConnectManager
import com.example.viewmodel.StudentAppViewModel

class ProfileHealthLauncherSync(
    private val healthManager: HealthConnectManager,
    private val viewModel: StudentAppViewModel,
    private val healthSyncing: MutableState<Boolean>,
    private val grantedHealthCount: MutableState<Int>
) {
    suspend fun execute() {
        readAndApplyHealth(healthManager, viewModel, healthSyncing, grantedHealthCount, wasWaitingReturn = true)
    }
}
