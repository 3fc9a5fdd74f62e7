package com.example.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.AuthStore
import com.example.data.DashboardResponse
import com.example.model.StudyLogEntry
import com.example.model.SubjectItem
import com.example.model.SubjectType
import com.example.ui.faTodayYmd
import com.example.ui.screens.DayDetailData
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class StudentAppViewModel : ViewModel() {

    var authStore: AuthStore? = null
        private set

    /**
     * A null profile or hourly series keeps the previous values, but null logs or subjects replace
     * the lists with empty ones.
     */
    private fun applyDashboard(d: DashboardResponse) {
        _uiState.update { s ->
            s.copy(
                profileFavorites = d.profile?.favorites ?: s.profileFavorites,
                recentLogs = (d.recentLogs ?: emptyList()).mapIndexed { i, log ->
                    StudyLogEntry(
                        id = "srv-$i-${log.subject}-${log.durationMinutes}-${log.topic.hashCode()}",
                        type = subjectTypeForTitle(log.subject),
                        title = log.subject,
                        durationMinutes = log.durationMinutes,
                        topic = log.topic,
                        productivityRating = log.rating,
                        whenText = "سرور",
                        timeAgo = "اخیر"
                    )
                },
                subjects = (d.subjects ?: emptyList()).map { sub ->
                    SubjectItem(
                        id = "srv-${sub.title}",
                        type = subjectTypeForTitle(sub.title),
                        title = sub.title,
                        studiedToday = sub.minutesToday,
                        studiedThisWeek = sub.minutesThisWeek,
                        targetThisWeek = sub.minutesThisWeek * 4,
                        dailyTargetMinutes = 300,
                        sessionCountThisWeek = sub.totalSessions,
                        averageSessionLength = sub.averageSessionMinutes,
                        longestSessionToday = sub.longestSessionMinutes,
                        recentTopics = sub.recentTopics ?: emptyList()
                    )
                },
                // Always exactly 24 hourly buckets, padded with zeros
                hourlyToday = d.hourlyToday?.let { h ->
                    val mapped = h.take(24).map { it.toFloat() }
                    (mapped + List(24 - mapped.size) { 0f }).take(24)
                } ?: s.hourlyToday
            )
        }
    }

    fun selectTab(tab: AppTab) {
        _uiState.update { it.copy(currentTab = tab) }
    }

    fun openSubScreen(subScreen: SubScreen) {
        _uiState.update { it.copy(currentSubScreen = subScreen) }
    }

    /**
     * Closes an open sub-screen first, then returns to HOME; false means neither applied.
     */
    fun navigateBack(): Boolean {
        val state = _uiState
        if (state.value.currentSubScreen != null) {
            state.update { it.copy(currentSubScreen = null) }
            return true
        }
        if (state.value.currentTab != AppTab.HOME) {
            state.update { it.copy(currentTab = AppTab.HOME) }
            return true
        }
        return false
    }

    fun toggleDarkMode() {
        // The new value is computed once so the saved theme matches the one shown.
        val next = !_uiState.value.isDarkMode
        _uiState.update { it.copy(isDarkMode = next) }
        viewModelScope.launch {
            // A failed save is ignored and the toggled theme stays on screen; with no authStore
            // nothing is saved.
            try {
                authStore?.saveDarkTheme(next)
            } catch (_: Exception) {
            }
        }
    }

    fun selectDay(dayId: String) {
        // A day missing from the summary or history shows as zero minutes and zero sessions.
        _uiState.update { s ->
            val app = s.appSummary
            val daySess = app?.days?.firstOrNull { it.date == dayId }
            val hist = s.screenTimeHistory.firstOrNull { it.date == dayId }
            val st = hist?.totalMinutes ?: 0
            val app0 = daySess?.minutes ?: 0
            val sess = daySess?.sessions ?: 0
            s.copy(
                selectedDayId = dayId,
                selectedDayAppMinutes = app0,
                selectedDaySessions = sess,
                selectedDayScreenMinutes = st
            )
        }
    }

    fun dayDetailData(): DayDetailData {
        val s = _uiState.value
        // A blank selection falls back to today's date.
        val dayId = s.selectedDayId.ifBlank { faTodayYmd() }
        val daySess = s.appSummary?.days?.firstOrNull { it.date == dayId }
        val hist = s.screenTimeHistory.firstOrNull { it.date == dayId }
        val health = s.appSummary?.healthData?.rows?.firstOrNull { it.date == dayId }

        val sleep = health?.sleep
        val stepsForDay = health?.steps

        // `&&` binds tighter than `||`, so steps count only when above zero, while any non-null
        // sleep value counts, even zero.
        val hasAnyData =
            (daySess?.minutes ?: 0) > 0 ||
                (hist?.totalMinutes ?: 0) > 0 ||
                sleep != null ||
                stepsForDay != null && stepsForDay > 0

        return DayDetailData(
            dayId = dayId,
            totalAppMinutes = daySess?.minutes ?: 0,
            focusedMinutes = daySess?.minutes ?: 0,
            screenTimeMinutes = hist?.totalMinutes ?: 0,
            sessionCount = daySess?.sessions ?: 0,
            sleepHours = sleep,
            stepsCount = stepsForDay,
            hasData = hasAnyData
        )
    }

    fun openCalendar() {
        _uiState.update { it.copy(showCalendarOverlay = true) }
    }

    fun closeCalendar() {
        _uiState.update { it.copy(showCalendarOverlay = false) }
    }

    fun pickCalendarDay(ymd: String) {
        closeCalendar()
        // Picking the already selected day only closes the calendar and does not reopen the day
        // details.
        if (ymd != _uiState.value.selectedDayId) {
            selectDay(ymd)
            openSubScreen(SubScreen.DayDetails)
        }
    }

    /**
     * @param initialSubject درس از پیش انتخاب‌شده در شیت؛ `null` یعنی بدون انتخاب اولیه.
     */
    fun openStudySheet(initialSubject: SubjectType? = null) {
        _uiState.update { it.copy(showStudySheet = true, studySheetInitialSubject = initialSubject) }
    }

    fun closeStudySheet() {
        _uiState.update { it.copy(showStudySheet = false, studySheetInitialSubject = null) }
    }
}
