package com.example.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.ApiClient
import com.example.data.ApiResult
import com.example.data.AppSummaryResponse
import com.example.data.AuthStore
import com.example.data.ScreenTimeRowDto
import com.example.model.AppUsageItem
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class StudentAppViewModel : ViewModel() {

    // ── Auth ──────────────────────────────────────────────────────────────────
    var authStore: AuthStore? = null

    /** Applies the day summaries to the selected day, today's focus figures and the delta to yesterday. */
    private fun applySummaryDerived(summary: AppSummaryResponse) {
        val stats = summary.stats
        val days = summary.days
        if (days.isNotEmpty()) {
            // Only days with a date and more than zero minutes count as study days.
            val yMin = days.filter { (it.minutes ?: 0) > 0 }.mapNotNull { it.date }.toSet()
            val today = days.find { it.date == todayYmd() } ?: days.last()
            _uiState.update { s ->
                val sel = s.selectedDayId.ifBlank { today.date ?: todayYmd() }
                val row = days.find { it.date == sel }
                s.copy(
                    dailyStudyYmds = yMin,
                    selectedDayId = sel,
                    selectedDayStudyMinutes = row?.minutes ?: 0,
                    selectedDaySessions = row?.sessions ?: 0
                )
            }
        }

        val today = days.find { it.date == todayYmd() }
        val yesterday = days.find { it.date == yesterdayYmd() }
        val todayMin = today?.minutes ?: 0
        val todaySess = today?.sessions ?: 0
        val yestMin = yesterday?.minutes
        // Stays null when there is no row for yesterday. A missing row for today counts as 0
        // minutes, so today 50 and yesterday 80 give -30.
        val delta = yestMin?.let { todayMin - it }

        // This overwrites the selected-day figures only while the selection is blank or today, so
        // a past day picked above keeps its own row's numbers.
        _uiState.update { s ->
            s.copy(
                focusState = s.focusState.copy(
                    todayMinutes = todayMin,
                    todaySessions = todaySess,
                    averageSessionMinutes = stats?.avgSessionMinutes ?: s.focusState.averageSessionMinutes
                ),
                selectedDayStudyMinutes = if (s.selectedDayId.isBlank() || s.selectedDayId == todayYmd()) {
                    todayMin
                } else {
                    s.selectedDayStudyMinutes
                },
                selectedDaySessions = if (s.selectedDayId.isBlank() || s.selectedDayId == todayYmd()) {
                    todaySess
                } else {
                    s.selectedDaySessions
                },
                timeTodayMinutes = todayMin,
                dayVsYesterdayDeltaMinutes = delta,
                dailyStudyTargetMinutes = dailyStudyTargetMinutes() ?: 0
            )
        }
    }

    private fun restoreAppSummaryCache() {
        viewModelScope.launch {
            // Any failure while reading or parsing the cache is swallowed, so the current state
            // stays as it was.
            try {
                val token = authStore?.appSummary() ?: return@launch
                if (token.isBlank()) return@launch
                val moshi = getDashboardMoshi()
                val adapter = moshi.adapter(AppSummaryResponse::class.java)
                val cachedData = adapter.fromJson(token) ?: return@launch
                applyAppSummary(cachedData)
            } catch (e: Exception) {
                // Ignore errors during cache restoration
            }
        }
    }

    /** Loads the screen-time history and applies it to the state. */
    fun loadScreenTimeHistory() {
        viewModelScope.launch {
            val token = token() ?: return@launch
            val api = apiOrNull ?: return@launch
            // Offline, no request is made. A failed request leaves the state untouched.
            if (!_uiState.value.isOnline) return@launch
            when (val r = ApiClient.safe { api.fetchScreenTime(token) }) {
                is ApiResult.Ok -> {
                    val rows = r.data.rows
                    _uiState.update { s ->
                        val sel = s.selectedDayId.ifBlank { null }
                        val minsFromHistory = when {
                            // No selection, or no row for it, shows 0 screen minutes.
                            sel != null -> rows.find { it.date == sel }?.totalMinutes ?: 0
                            else -> 0
                        }
                        s.copy(
                            screenTimeRows = rows,
                            selectedDayScreenMinutes = minsFromHistory
                        )
                    }
                    applyScreenTimeHistory(rows)
                }
                is ApiResult.Fail -> Unit
            }
        }
    }

    private fun applyScreenTimeHistory(rows: List<ScreenTimeRowDto>) {
        if (rows.isEmpty()) return
        val today = todayYmd()
        val yesterday = yesterdayYmd()
        val todayRow = rows.find { it.date == today }
        val yestRow = rows.find { it.date == yesterday }
        val todayMinutes = todayRow?.totalMinutes
        val yestMinutes = yestRow?.totalMinutes

        _uiState.update { s ->
            val st = s.screenTime
            val screen = st.copy(
                totalMinutes = todayMinutes ?: st.totalMinutes,
                diffYesterdayMinutes = if (todayMinutes != null && yestMinutes != null) {
                    todayMinutes - yestMinutes
                } else {
                    st.diffYesterdayMinutes
                },
                topApps = todayRow?.topApps?.map { a ->
                    val m = a.minutes ?: 0
                    // The fraction is computed only when today's total is positive, so there is no
                    // division by zero. It is clamped because an app's minutes can exceed the
                    // total: 30 of 120 gives 0.25, and 150 of 120 gives 1.
                    val progress = if ((todayMinutes ?: 0) > 0) m.toFloat() / (todayMinutes ?: 1) else 0f
                    AppUsageItem(
                        name = a.label ?: a.packageName ?: "—",
                        packageName = a.packageName ?: "",
                        minutes = m,
                        progressFraction = progress.coerceIn(0f, 1f)
                    )
                }?.ifEmpty { st.topApps } ?: st.topApps,
                peakHour = todayRow?.peakHour ?: st.peakHour,
                weeklyDaysMinutes = rows.map { row ->
                    (row.date ?: "") to (row.totalMinutes ?: 0)
                }.ifEmpty { st.weeklyDaysMinutes }
            )
            s.copy(screenTime = screen)
        }
    }

    private fun todayYmd(): String = ymd(0)
    private fun yesterdayYmd(): String = ymd(1)

}
