package com.example.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.ApiClient
import com.example.data.ApiResult
import com.example.data.AppSummaryResponse
import com.example.data.AuthStore
import com.example.model.AppUsageItem
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class StudentAppViewModel : ViewModel() {
    private var authStore: AuthStore? = null
    fun isDailyTargetLabel(t: String): Boolean {
        val s = t.lowercase()
        return s.contains("روزانه") || s.contains("هر روز") || s.contains("روز") || s.contains("daily")
    }
    /** Parses common Persian phrases like "۵ ساعت در هفته", "12 ساعت", "۳۰ دقیقه مطالعه روزانه". */
    private fun parseTargetMinutes(raw: String): Int? {
        // Normalize Persian digits to ASCII.
        val s = raw
            .replace("۰", "0")
            .replace("۱", "1")
            .replace("۲", "2")
            .replace("۳", "3")
            .replace("۴", "4")
            .replace("۵", "5")
            .replace("۶", "6")
            .replace("۷", "7")
            .replace("۸", "8")
            .replace("۹", "9")

        val hourMatch = Regex("""(\d+(?:\.\d+)?)\s*ساعت""").find(s)
        // Hours win over minutes: "1.5 ساعت" gives 90, and "1 ساعت 30 دقیقه" gives 60 because the
        // minute part is never read. Fractions are cut off by toInt.
        hourMatch?.groupValues?.get(1)?.toDoubleOrNull()?.let { h ->
            return (h * 60.0).toInt()
        }
        val minMatch = Regex("""(\d+)\s*دقیقه""").find(s)
        minMatch?.groupValues?.get(1)?.toIntOrNull()?.let { return it }

        // Bare number heuristic: interpret as minutes if between 1..10080.
        val bare = Regex("""(\d{2,4})""").find(s)
        // The pattern needs two to four digits, so a lone "5" gives null, and "12345" matches only
        // its first four digits.
        bare?.groupValues?.get(1)?.toIntOrNull()?.let { n ->
            if (n in 1..10080) return n
        }
        return null
    }

    fun weeklyTargetMinutes(): Int? {
        val targets = _uiState.value.profileTargets
        if (targets.isEmpty()) return null

        val isWeekly = { t: String ->
            val s = t.lowercase()
            s.contains("هفته") || s.contains("هفتگی") || s.contains("week") || s.contains("weekly")
        }
        val isStudy = { t: String ->
            val s = t.lowercase()
            s.contains("مطالعه") || s.contains("study") || s.contains("تمرکز") || s.contains("focus")
        }

        // Preference order: a weekly study target, then any weekly one, then any study one. A list
        // matching none gives null.
        val picked = targets.firstOrNull { isWeekly(it) && isStudy(it) }
            ?: targets.firstOrNull { isWeekly(it) }
            ?: targets.firstOrNull { isStudy(it) }
            ?: return null

        return parseTargetMinutes(picked)
    }
    fun loadAppSummary(silent: Boolean = true) {
        viewModelScope.launch {
            val tok = token() ?: return@launch
            val a = getApiOrNull() ?: return@launch
            // Offline exits without a toast even when silent is false.
            if (!_uiState.value.isOnline) return@launch
            when (val r = ApiClient.safe { a.getAppSummary(authorization = ApiClient.authHeader(tok)) }) {
                is ApiResult.Ok -> {
                    applyAppSummary(r.data)
                    // The cache write runs after the state update, so a serialization or storage
                    // failure never undoes the shown summary.
                    try {
                        val adapter = getDashboardMoshi().adapter(AppSummaryResponse::class.java)
                        getAuthStore()?.saveAppSummary(adapter.toJson(r.data))
                    } catch (_: Exception) {
                        // ignore cache write errors
                    }
                }
                is ApiResult.Fail -> if (!silent) showToast(r.message)
            }
        }
    }
    private fun applyAppSummary(summary: AppSummaryResponse) {
        _uiState.update { s ->
            val st = summary.screenTimeData
            val today = st?.todayTotal
            // Today 90 and yesterday 120 give -30. If either is missing, the previous diff stays.
            val yesterday = st?.yesterdayTotal
            // Each null field keeps its previous value. Empty app or history lists also keep the
            // old ones. App progress is its share of today's total, clamped to 0..1: 30 of 120
            // minutes gives 0.25, and a zero or missing total gives 0.
            s.copy(
                appSummary = summary,
                screenTime = s.screenTime.copy(
                    totalMinutes = today ?: s.screenTime.totalMinutes,
                    diffYesterdayMinutes = if (today != null && yesterday != null) (today - yesterday) else s.screenTime.diffYesterdayMinutes,
                    weeklyAverageMinutes = st?.average ?: s.screenTime.weeklyAverageMinutes,
                    topApps = st?.todayRow?.apps?.map { a ->
                        AppUsageItem(
                            name = a.label ?: a.packageName ?: "—",
                            packageName = a.packageName ?: "",
                            minutes = a.minutes ?: 0,
                            progress = (if ((today ?: 0) > 0) (a.minutes ?: 0).toFloat() / (today ?: 1).toFloat() else 0f).coerceIn(0f, 1f)
                        )
                    }?.takeIf { it.isNotEmpty() } ?: s.screenTime.topApps,
                    peakHour = st?.todayRow?.peak ?: s.screenTime.peakHour,
                    weeklyDaysMinutes = st?.history?.map { h -> h.date.orEmpty() to (h.totalMinutes ?: 0) }?.takeIf { it.isNotEmpty() } ?: s.screenTime.weeklyDaysMinutes
                )
            )
        }
        applySummaryDerived(summary)
        refreshAiInsightSilently()
    }
}
