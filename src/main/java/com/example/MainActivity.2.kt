package com.example

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.ui.components.JalaliCalendarSheet
import com.example.ui.components.ManualStudyBottomSheet
import com.example.ui.components.StudentBottomNavigation
import com.example.ui.screens.AboutScreen
import com.example.ui.screens.ActiveFocusScreen
import com.example.ui.screens.CommunityScreen
import com.example.ui.screens.DayDetailScreen
import com.example.ui.screens.FocusInsightsScreen
import com.example.ui.screens.FocusScreen
import com.example.ui.screens.GoalsEditDialog
import com.example.ui.screens.HealthDetailScreen
import com.example.ui.screens.HomeScreen
import com.example.ui.screens.PomodoroCompletionDialog
import com.example.ui.screens.ProfileScreen
import com.example.ui.screens.ScreenTimeDetailScreen
import com.example.ui.screens.StudyOverviewScreen
import com.example.ui.screens.StudyScreen
import com.example.ui.screens.SubjectDetailScreen
import com.example.ui.screens.TicketsScreen
import com.example.ui.theme.StudentTheme
import com.example.viewmodel.AppTab
import com.example.viewmodel.StudentAppViewModel
import com.example.viewmodel.SubScreen

private const val PANEL_BASE_URL = "https://studyapp.example/panel/"

@Composable
fun StudentAppRoot(viewModel: StudentAppViewModel) {
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val colors = StudentTheme.colors
    // This flag lives only in this composition, not in the view model. Because it uses remember
    // rather than rememberSaveable, the goals dialog closes if the activity is recreated.
    var goalsEditOpen by remember { mutableStateOf(false) }

    // Back is intercepted only while a sub-screen is open or a tab other than HOME is shown. On
    // HOME with no sub-screen, the handler is disabled, so system back falls through to the
    // default behaviour.
    val showBack = uiState.currentSubScreen != null || uiState.currentTab != AppTab.HOME
    BackHandler(enabled = showBack) {
        viewModel.navigateBack()
    }

    // A Box is used so the sheets and dialogs composed after the main content stack on top of it,
    // whichever branch below is showing.
    Box(modifier = Modifier.fillMaxSize().background(colors.background)) {
        // Primary nested route handling
        if (uiState.currentSubScreen != null) {
            // A sub-screen replaces the whole Scaffold. While one is open there is no bottom bar
            // and no offline banner.
            when (val sub = uiState.currentSubScreen) {
                is SubScreen.SubjectDetails -> {
                    // If the stored subject id no longer matches any subject, this screen backs
                    // out instead of rendering.
                    val subj = uiState.subjects.find { it.id == sub.subjectId }
                    if (subj != null) {
                        SubjectDetailScreen(
                            subject = subj,
                            studyLogs = uiState.studyLogs,
                            onBack = { viewModel.navigateBack() },
                            onAddStudy = { type -> viewModel.openStudySheet(type) }
                        )
                    } else {
                        viewModel.navigateBack()
                    }
                }
                SubScreen.HealthDetails -> {
                    HealthDetailScreen(
                        health = uiState.health,
                        onBack = { viewModel.navigateBack() }
                    )
                }
                SubScreen.ScreenTimeDetails -> {
                    ScreenTimeDetailScreen(
                        screenTime = uiState.screenTime,
                        onBack = { viewModel.navigateBack() }
                    )
                }
                // "Start free" reuses the currently selected subject and passes 25 as the target,
                // with both flags true. The completion dialog's onStartNormalFocus uses the same
                // call.
                SubScreen.ActiveFocus -> {
                    ActiveFocusScreen(
                        focusState = uiState.focusState,
                        onPauseResumeToggle = { viewModel.togglePauseFocus() },
                        onAddFiveMinutes = { viewModel.addFiveMinutesToFocus() },
                        onEndSession = { viewModel.endFocus(isSaveRequested = false) },
                        onBack = { viewModel.navigateBack() },
                        onStartFree = {
                            viewModel.startFocus(uiState.focusState.selectedSubject, 25, true, true)
                        },
                        lastSessionMinutes = uiState.lastStoppedFocusMinutes
                    )
                }
                SubScreen.StudyOverview -> {
                    StudyOverviewScreen(
                        subjects = uiState.subjects,
                        favoriteSubjectsIds = uiState.profileFavorites,
                        onBack = { viewModel.navigateBack() }
                    )
                }
                SubScreen.FocusInsights -> {
                    FocusInsightsScreen(
                        bestHourStart = uiState.appSummary?.stats?.bestHourStart,
                        bestHourEnd = uiState.appSummary?.stats?.bestHourEnd,
                        avgSessionMinutes = uiState.appSummary?.stats?.avgSessionMinutes,
                        hourlyTodaySeconds = uiState.hourlyToday,
                        historicTotalMinutes = uiState.appSummary?.stats?.totalMinutes,
                        historicTotalSessions = uiState.appSummary?.stats?.totalSessions,
                        todayFocusMinutes = uiState.focusState.todayCompletedMinutes,
                        todayFocusSessions = uiState.focusState.completedSessionsToday,
                        onBack = { viewModel.navigateBack() }
                    )
                }
                SubScreen.About -> {
                    AboutScreen(
                        viewModel = viewModel,
                        onBack = { viewModel.navigateBack() }
                    )
                }
                SubScreen.Tickets -> {
                    TicketsScreen(
                        viewModel = viewModel,
                        onBack = { viewModel.navigateBack() }
                    )
                }
                SubScreen.DayDetails -> {
                    // dayDetailData() runs again on every recomposition of this branch.
                    val detail = viewModel.dayDetailData()
                    DayDetailScreen(
                        detail = detail,
                        onBack = { viewModel.navigateBack() }
                    )
                }
                // The outer null check makes this branch unreachable. It is there only because a
                // when on a nullable subject must cover null.
                null -> {}
            }
        } else {
            // The offline banner sits in topBar, so innerPadding pushes the tab content down while
            // the device is offline.
            Scaffold(
                modifier = Modifier.fillMaxSize(),
                topBar = {
                    if (!uiState.isOnline) {
                        GlobalOfflineBanner()
                    }
                },
                bottomBar = {
                    StudentBottomNavigation(
                        currentTab = uiState.currentTab,
                        onTabSelected = { tab -> viewModel.selectTab(tab) }
                    )
                },
                containerColor = colors.background
            ) { innerPadding ->
                // Switch tab screens based on uiState
                AnimatedContent(
                    targetState = uiState.currentTab,
                    modifier = Modifier.padding(innerPadding),
                    transitionSpec = {
                        fadeIn(animationSpec = tween(220)) togetherWith fadeOut(animationSpec = tween(220))
                    },
                    label = "tab_transition"
                ) { targetTab ->
                    when (targetTab) {
                        // Branching on targetTab rather than uiState.currentTab lets the outgoing
                        // tab keep rendering its own screen during the 220 ms cross-fade.
                        AppTab.HOME -> {
                            HomeScreen(
                                uiState = uiState,
                                onSelectDay = { day -> viewModel.selectDay(day) },
                                onToggleDarkMode = { viewModel.toggleDarkMode() },
                                onAddFocusMinutes = { type -> viewModel.openStudySheet(type) },
                                onSwitchTab = { tab -> viewModel.selectTab(tab) },
                                onOpenSubScreen = { sub -> viewModel.openSubScreen(sub) },
                                onOpenCalendar = { viewModel.openCalendar() },
                                onOpenGoalsEdit = { goalsEditOpen = true }
                            )
                        }
                        AppTab.STUDY -> {
                            StudyScreen(
                                subjects = uiState.subjects,
                                studyLogs = uiState.studyLogs,
                                onAddStudy = { type -> viewModel.openStudySheet(type) },
                                onSelectSubject = { subjId -> viewModel.openSubScreen(SubScreen.SubjectDetails(subjId)) },
                                appSummary = uiState.appSummary,
                                weeklyGoalMinutes = viewModel.weeklyTargetMinutes()
                            )
                        }
                        AppTab.FOCUS -> {
                            FocusScreen(
                                focusState = uiState.focusState,
                                onStartFocus = { subj, target, isPomo, isRest -> viewModel.startFocus(subj, target, isPomo, isRest) },
                                appSummary = uiState.appSummary
                            )
                        }
                        AppTab.COMMUNITY -> {
                            CommunityScreen(
                                viewModel = viewModel
                            )
                        }
                        AppTab.PROFILE -> {
                            ProfileScreen(
                                viewModel = viewModel,
                                isDarkMode = uiState.isDarkMode,
                                onToggleDarkMode = { viewModel.toggleDarkMode() },
                                onOpenTicketsSub = { viewModel.openSubScreen(SubScreen.Tickets) }
                            )
                        }
                    }
                }
            }
        }

        // --- Overlays & modals ---
        if (uiState.isStudySheetOpen) {
            // The overlays are composed whether or not a sub-screen is open, so a sheet can appear
            // above a detail screen.
            ManualStudyBottomSheet(
                initialSubject = uiState.studySheetInitialSubject,
                onDismiss = { viewModel.closeStudySheet() },
                onSave = { subj, minutes, topic, focus, note -> viewModel.addStudyLog(subj, minutes, topic, focus, note) }
            )
        }

        if (uiState.isCalendarOpen) {
            JalaliCalendarSheet(
                selectedDayId = uiState.selectedDayId,
                calendarDates = uiState.calendarDates,
                onDismiss = { viewModel.closeCalendar() },
                onPickDate = { day -> viewModel.pickCalendarDay(day) }
            )
        }

        if (goalsEditOpen) {
            GoalsEditDialog(
                viewModel = viewModel,
                onDismiss = { goalsEditOpen = false }
            )
        }

        // The value is copied into a local so the null check smart-casts. A property read through
        // uiState cannot be smart-cast.
        val completedSess = uiState.completedSession
        if (completedSess != null) {
            // This dialog is composed last, so it is drawn above the study sheet, the calendar and
            // the goals dialog if several are open at once.
            PomodoroCompletionDialog(
                sessionData = completedSess,
                onDismiss = { viewModel.dismissCompletionDialog() },
                onStartBreak = { mins -> viewModel.startBreak(mins) },
                onStartNormalFocus = {
                    viewModel.dismissCompletionDialog()
                    viewModel.startFocus(uiState.focusState.selectedSubject, 25, true, true)
                }
            )
        }
    }
}

@Composable
private fun GlobalOfflineBanner() {
    val colors = StudentTheme.colors
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(colors.warning.copy(alpha = 0.15f))
            .padding(vertical = 8.dp),
        contentAlignment = Alignment.Center
    ) {
        // The text contains U+200C, a zero-width non-joiner. It keeps the two parts of the word
        // visually separate without inserting a space.
        Text(
            text = "برای داده\u200cی دقیق به اینترنت وصل شو",
            color = colors.warning,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.bodySmall
        )
    }
}
