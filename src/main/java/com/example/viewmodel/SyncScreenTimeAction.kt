/*
 * Reads today's device usage, puts it into the view model's UI state, then sends a summary to the
 * server. The permission status is recorded first. A missing permission, no usage data, no API or
 * no token each ends the run early. The UI update runs before any network step, so local display
 * never waits on the upload. Any exception ends the run silently.
 */
package com.example.viewmodel

import android.content.Context
import com.example.data.ApiClient
import com.example.data.ScreenTimeManager
import com.example.data.ScreenTimeSyncRequest
import com.example.model.AppUsageItem
import com.example.model.ScreenTimeData
import kotlinx.coroutines.flow.update
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class SyncScreenTimeAction(
    private val context: Context,
    private val viewModel: StudentAppViewModel,
) {

    suspend fun run() {
        try {
            val manager = ScreenTimeManager(context.applicationContext)
            val granted = manager.hasPermission()
            // Recorded even when denied, so the UI can reflect a revoked permission.
            viewModel.setScreenTimeGranted(granted)
            if (!granted) return

            val usage = manager.readToday() ?: return

            viewModel._uiState.update { state ->
                val total = usage.totalMinutes.coerceAtLeast(0)
                val apps = usage.topApps.map { app ->
                    val share = if (total > 0) (app.minutes.toFloat() / total.toFloat()) else 0f
                    AppUsageItem(
                        name = app.label,
                        category = app.packageName,
                        minutes = app.minutes,
                        percentage = share.coerceIn(0f, 1f),
                    )
                }

                state.copy(
                    screenTime = state.screenTime.copy(
                        totalMinutes = total,
                        topApps = apps,
                        peakHour = usage.peakHour,
                    ),
                )
            }

            // The upload needs both an API and a token; without either, only the local state is
            // updated.
            val api = viewModel.getApiOrNull() ?: return
            val token = viewModel.token() ?: return
            // Day key in Tehran time; null if formatting fails
            val dayKey = try {
                // Locale.US keeps the digits ASCII, and the fixed zone sets where the day boundary
                // falls.
                SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { timeZone = TimeZone.getTimeZone("Asia/Tehran") }.format(Date())
            } catch (_: Exception) { null }

            // The sync result is not examined, so a failed upload leaves the updated UI state in
            // place.
            ApiClient.safe {
                api.screenTimeSync(
                    ScreenTimeSyncRequest(
                        token = token,
                        date = dayKey,
                        totalMinutes = usage.totalMinutes.coerceAtLeast(0),
                        peakHour = usage.peakHour,
                    ),
                )
            }

        } catch (_: Exception) {
            // ignore
        }
    }
}

/**
 * Builds a new action for each call and runs it once.
 */
suspend fun syncScreenTimeBody(context: Context, viewModel: StudentAppViewModel) = SyncScreenTimeAction(context, viewModel).run()
