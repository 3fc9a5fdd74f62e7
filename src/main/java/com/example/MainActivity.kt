/*
 * Hosts the app's single activity and its Compose navigation tree. At startup the activity wires
 * backend, auth store and connectivity into the shared StudentAppViewModel, restores login, then
 * renders either the login/guest-recovery flow or StudentAppRoot, with a splash fading over both
 * while bootstrapping. StudentAppRoot reads one uiState stream and picks a sub-screen, or else a
 * tabbed scaffold, then stacks modal overlays on top. Every user action goes back to the view
 * model as a call, and the new uiState drives the next recomposition. Sync calls run on login, on
 * connectivity change and on every resume, each wrapped so a failure does not stop the rest.
 */
package com.example

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.data.ApiClient
import com.example.data.AuthStore
import com.example.data.NetworkMonitor
import com.example.data.ScreenTimeManager
import com.example.ui.screens.GuestRecoveryScreen
import com.example.ui.screens.LoginScreen
import com.example.ui.screens.SplashScreen
import com.example.ui.theme.StudentOSTheme
import com.example.ui.theme.StudentTheme
import com.example.viewmodel.StudentAppViewModel
import androidx.activity.viewModels
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.ui.components.JalaliCalendarSheet
import com.example.ui.components.ManualStudyBottomSheet
import com.example.ui.components.StudentBottomNavigation
import com.example.ui.screens.AboutScreen
import com.example.ui.screens.AiAnalysisDialog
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
import com.example.viewmodel.AppTab
import com.example.viewmodel.SubScreen

/**
 * Owns startup order. Backend, auth store and online flag must reach the view model before
 * bootstrapAuth runs, and all of it happens before setContent first composes.
 */
class MainActivity : ComponentActivity() {
    /**
     * Scoped to the activity through viewModels(), so it survives configuration changes while the
     * activity's setup code runs again each time.
     */
    private val viewModel: StudentAppViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        // Bind real backend — guarded so the app still opens if configuration fails.
        try {
            // The base URL can be overridden through a JVM system property. If configure or api()
            // throws, setApi is skipped and the view model runs without an API.
            ApiClient.configure(System.getProperty("api.base.url", "https://api.example/"))
            viewModel.setApi(ApiClient.api())
        } catch (e: Exception) {
            // Continue without a configured backend.
        }

        // Bind persistent auth store.
        viewModel.setAuthStore(AuthStore(applicationContext))

        // Monitor connectivity and pass the current state to the view model.
        val netMonitor = NetworkMonitor(applicationContext)
        // Started and read once here so the view model has a real online value before
        // bootstrapAuth. The composable below then keeps it updated from the flow.
        netMonitor.start()
        viewModel.setOnline(netMonitor.isOnline.value)

        // On every cold start: restore the auth state.
        viewModel.bootstrapAuth()

        // Refresh health-connect permission flag early.
        viewModel.refreshHealthPermissionState(applicationContext)

        // UX: ask user for Usage Access once so screen-time data works as expected.
        maybeAskUsageAccessOnce()

        // Composition reads two streams: the view model's uiState and the monitor's isOnline. A
        // change in either recomposes the tree and may restart the effects keyed on them.
        setContent {
            val uiState by viewModel.uiState.collectAsStateWithLifecycle()
            // Starts as true until the flow emits, so the offline banner does not flash on first
            // frame.
            val isOnline by netMonitor.isOnline.collectAsStateWithLifecycle(initialValue = true)
            val ctx = LocalContext.current.applicationContext

            // Restarts on each connectivity change. Pending operations are flushed only on a
            // transition to online while logged in; going offline just updates the flag.
            LaunchedEffect(isOnline) {
                viewModel.setOnline(isOnline)
                // uiState is read through a delegate, so this sees the login state at the moment
                // the effect runs, not a captured copy.
                if (isOnline && uiState.isLoggedIn) {
                    // Push locally-buffered ops to server
                    try { viewModel.flushPendingOps() } catch (_: Exception) {}
                }
            }

            // Reload from server whenever auth state changes (login success → fresh data)
            LaunchedEffect(uiState.isLoggedIn, isOnline) {
                // Keyed on both login and connectivity, so logging in while online, or regaining
                // connection while logged in, reloads the dashboard, profile, community, summary
                // and history, then starts the sync ticker. Only loadDashboard is not wrapped, so
                // an exception from it would skip the other loads.
                if (uiState.isLoggedIn && isOnline) {
                    viewModel.loadDashboard()
                    try { viewModel.loadProfileSync(silent = true) } catch (_: Exception) {}
                    try { viewModel.loadCommunity(silent = true) } catch (_: Exception) {}
                    try { viewModel.loadAppSummary() } catch (_: Exception) {}
                    try { viewModel.loadScreenTimeHistory() } catch (_: Exception) {}
                    try { viewModel.startSyncTicker() } catch (_: Exception) {}
                }
                // Background sync while logged in
                if (uiState.isLoggedIn) {
                    // Runs whenever logged in, even offline, because screen-time and health data
                    // are read from the device through the context.
                    try { viewModel.syncScreenTime(ctx) } catch (_: Exception) {}
                    runCatching { viewModel.syncHealthData(ctx) }
                }
            }

            // Dark mode comes from uiState, so toggling it in the view model re-themes the whole
            // tree without recreating the activity.
            StudentOSTheme(darkTheme = uiState.isDarkMode) {
                // Forces right-to-left layout for every screen regardless of device locale. Start
                // and TopStart alignments below therefore resolve to the right edge.
                CompositionLocalProvider(
                    androidx.compose.ui.platform.LocalLayoutDirection provides
                        androidx.compose.ui.unit.LayoutDirection.Rtl
                ) {
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(StudentTheme.colors.background),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // Logged-out flow. The banner sits above, and the weight(1f) screen takes
                        // the remaining height.
                        if (!uiState.isLoggedIn) {
                            Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                                if (!isOnline) GlobalOfflineBanner()
                                // The guestRecoveryVisible flag chooses between recovery and
                                // login. Leaving recovery both closes it and resets the phone
                                // check, so LoginScreen starts from its first step.
                                if (uiState.guestRecoveryVisible) {
                                    GuestRecoveryScreen(
                                        viewModel = viewModel,
                                        onGoToLogin = {
                                            viewModel.closeGuestRecovery()
                                            viewModel.resetPhoneCheck()
                                        },
                                        modifier = Modifier.weight(1f)
                                    )
                                } else {
                                    LoginScreen(viewModel = viewModel, modifier = Modifier.weight(1f))
                                }
                            }
                        } else {
                            // Logged-in branch. All navigation below it is driven by uiState
                            // rather than a navigation library.
                            StudentAppRoot(viewModel = viewModel)
                        }
                        
                        // Splash loading screen on top of everything during bootstrap
                        AnimatedVisibility(
                            visible = uiState.isBootstrapping,
                            enter = fadeIn(animationSpec = tween(0)), // Immediate appearance
                            exit = fadeOut(animationSpec = tween(420))   // Smooth fade out
                        ) {
                            // Declared last in the Box so it draws over both branches. The
                            // tween(0) enter shows it at once, while the 420 ms exit lets the
                            // loaded screen appear underneath.
                            SplashScreen(step = uiState.splashStep, muted = isOnline)
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows the usage-access rationale at most once per install, tracked by a boolean in private
     * shared preferences. The flag is set either when permission already exists or when the dialog
     * is dismissed by any means. If something throws before either point, the flag stays unset and
     * the check runs again on the next start.
     */
    private fun maybeAskUsageAccessOnce() {
        try {
            val prefs = getSharedPreferences("focusflow_prefs", MODE_PRIVATE)
            val shownKey = "usage_rationale_shown"
            // Already shown or already granted on a previous launch, so there is nothing to do.
            if (prefs.getBoolean(shownKey, false)) return
            // Permission granted without the dialog, for example manually in settings. This is
            // recorded so the permission check is skipped later.
            if (ScreenTimeManager(applicationContext).hasPermission()) {
                prefs.edit().putBoolean(shownKey, true).apply()
                return
            }
            // The dialog must be built on the activity, not the application context, because it
            // needs a window token.
            AlertDialog.Builder(this)
                .setTitle("دسترسی به اسکرین‌تایم")
                .setMessage(
                    "فوکوس‌فلو برای نمایش واقعی میزان استفاده از گوشی و تحلیل عادت‌هایت، " +
                        "به دسترسی «دسترسی به داده‌های مصرف» نیاز دارد. در صفحه‌ی بعد، فوکوس‌فلو را پیدا و اجازه را روشن کن."
                )
                .setPositiveButton("باز کردن تنظیمات") { d, _ ->
                    d.dismiss()
                    // Opens the system usage-access list. The try guards devices where no activity
                    // handles this intent.
                    try { startActivity(Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)) } catch (_: Exception) {}
                }
                .setNegativeButton("بعداً", null)
                .setOnDismissListener {
                    // Fires for the positive button, the negative button and back/outside taps
                    // alike, so any way of closing counts as shown.
                    prefs.edit().putBoolean(shownKey, true).apply()
                }
                .show()
        } catch (_: Exception) {}
    }

    /**
     * Runs on first launch too, right after onCreate, so the screen-time and health sync also
     * happens once before the composition effect repeats it.
     */
    override fun onResume() {
        super.onResume()
        // Re-sync whenever the app comes back to foreground.
        try { viewModel.syncScreenTime(applicationContext) } catch (_: Exception) {}
        runCatching { viewModel.syncHealthData(applicationContext) }
        try { viewModel.refreshAiInsightSilently() } catch (_: Exception) {}
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}

private const val PANEL_BASE_URL = "https://studyapp.example/panel/"

/**
 * Logged-in navigation shell. A non-null currentSubScreen replaces the whole tab scaffold,
 * including the bottom bar. Otherwise the selected tab renders inside a Scaffold. Overlays are
 * drawn after either branch so they sit on top.
 */
@Composable
fun StudentAppRoot(viewModel: StudentAppViewModel) {
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val colors = StudentTheme.colors
    // Only the goals dialog keeps its open flag here instead of in the view model. Because it uses
    // plain remember, an activity recreation closes it.
    var goalsEditOpen by remember { mutableStateOf(false) }

    // System back is taken only when there is somewhere to go back to: a sub-screen, or a tab
    // other than HOME. On HOME with no sub-screen the default back behavior applies.
    val interceptBack = uiState.currentSubScreen != null || uiState.currentTab != AppTab.HOME
    BackHandler(enabled = interceptBack) {
        viewModel.navigateBack()
    }

    Box(modifier = Modifier.fillMaxSize().background(colors.background)) {
        // Primary nested route handling
        if (uiState.currentSubScreen != null) {
            // Binding sub lets the SubjectDetails branch smart-cast and read subjectId.
            when (val sub = uiState.currentSubScreen) {
                is SubScreen.SubjectDetails -> {
                    // Looks up by id in the current list. If the subject was removed, the else
                    // branch leaves the screen.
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
                SubScreen.ActiveFocus -> {
                    // "Next session" reuses the selected subject with 25 minutes and both flags
                    // true, in the same argument order FocusScreen passes (subject, minutes,
                    // autoBreak, dnd). elapsedMinutes is the length of the last stopped session.
                    ActiveFocusScreen(
                        focusState = uiState.focusState,
                        onTogglePause = { viewModel.togglePauseFocus() },
                        onAddFiveMinutes = { viewModel.addFiveMinutesToFocus() },
                        onStopSession = { viewModel.endFocus(completed = false) },
                        onExitFocus = { viewModel.navigateBack() },
                        onStartNextSession = {
                            viewModel.startFocus(uiState.focusState.selectedSubject, 25, true, true)
                        },
                        elapsedMinutes = uiState.lastStoppedFocusMinutes
                    )
                }
                SubScreen.StudyOverview -> {
                    StudyOverviewScreen(
                        subjects = uiState.subjects,
                        favoriteTitles = uiState.profileFavorites,
                        onBack = { viewModel.navigateBack() }
                    )
                }
                SubScreen.FocusInsights -> {
                    // Each stat is read null-safely, so a summary that is not loaded yet gives
                    // nulls for the screen to handle instead of failing.
                    FocusInsightsScreen(
                        bestHourStart = uiState.appSummary?.getStats()?.bestHourStart,
                        bestHourEnd = uiState.appSummary?.getStats()?.bestHourEnd,
                        avgSessionMinutes = uiState.appSummary?.getStats()?.avgSessionMinutes,
                        hourlyTodaySeconds = uiState.hourlyToday,
                        historicTotalMinutes = uiState.appSummary?.getStats()?.totalMinutes,
                        historicTotalSessions = uiState.appSummary?.getStats()?.totalSessions,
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
                    // dayDetailData() is called on each recomposition of this branch, so it
                    // reflects the current uiState rather than a snapshot taken when the screen
                    // opened.
                    DayDetailScreen(
                        data = viewModel.dayDetailData(),
                        onBack = { viewModel.navigateBack() }
                    )
                }
                // Needed for an exhaustive when over a nullable type, even though the outer check
                // already excludes null.
                null -> {}
            }
        } else {
            // Offline banner in topBar, navigation in bottomBar. innerPadding is applied to the
            // animated content so tabs are not hidden behind either bar.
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
                        // HOME is the hub. Besides its own actions, it can switch tabs, open
                        // sub-screens, open the calendar, and open the goals dialog through the
                        // local flag.
                        AppTab.HOME -> {
                            HomeScreen(
                                uiState = uiState,
                                onSelectDay = { day -> viewModel.selectDay(day) },
                                onToggleDarkMode = { viewModel.toggleDarkMode() },
                                onOpenStudySheet = { type -> viewModel.openStudySheet(type) },
                                onNavigateTab = { tab -> viewModel.selectTab(tab) },
                                onOpenSubScreen = { sub -> viewModel.openSubScreen(sub) },
                                onOpenCalendar = { viewModel.openCalendar() },
                                onOpenGoalsDialog = { goalsEditOpen = true }
                            )
                        }
                        AppTab.STUDY -> {
                            // The weekly goal comes from a view model call rather than uiState, so
                            // it is evaluated again on each recomposition of this tab.
                            StudyScreen(
                                subjects = uiState.subjects,
                                studyLogs = uiState.studyLogs,
                                onAddStudy = { type -> viewModel.openStudySheet(type) },
                                onSelectSubject = { subjectId -> viewModel.openSubScreen(SubScreen.SubjectDetails(subjectId)) },
                                appSummary = uiState.appSummary,
                                weeklyGoalMinutes = viewModel.weeklyTargetMinutes()
                            )
                        }
                        AppTab.FOCUS -> {
                            // The callback passes subject, minutes, autoBreak and dnd straight
                            // through to startFocus, the same call that ActiveFocus and the
                            // completion dialog make with fixed values.
                            FocusScreen(
                                focusState = uiState.focusState,
                                onStartFocus = { subj, minutes, autoBreak, dnd -> viewModel.startFocus(subj, minutes, autoBreak, dnd) },
                                appSummary = uiState.appSummary,
                                onAnalyzeWeek = { viewModel.analyzeMyWeek() }
                            )
                        }
                        AppTab.COMMUNITY -> {
                            // Community and Profile take the whole view model and read or update
                            // it themselves, rather than receiving data and callbacks like the
                            // other tabs.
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
            // The sheet opens preselected with studySheetInitialSubject, set through
            // openStudySheet(type) from home, study or subject details. Save hands all five fields
            // to addStudyLog.
            ManualStudyBottomSheet(
                initialSubject = uiState.studySheetInitialSubject,
                onDismiss = { viewModel.closeStudySheet() },
                onSave = { subj, minutes, topic, rating, customTitle -> viewModel.addStudyLog(subj, minutes, topic, rating, customTitle) }
            )
        }

        if (uiState.isCalendarOpen) {
            // Picking a day goes through pickCalendarDay, and the highlighted date comes back from
            // uiState.selectedDayId.
            JalaliCalendarSheet(
                selectedYmd = uiState.selectedDayId,
                availableDates = uiState.calendarDates,
                onDismiss = { viewModel.closeCalendar() },
                onPick = { day -> viewModel.pickCalendarDay(day) }
            )
        }

        if (goalsEditOpen) {
            GoalsEditDialog(
                viewModel = viewModel,
                onDismiss = { goalsEditOpen = false }
            )
        }

        // One dialog covers all three AI states. analyzing, analysis and error are passed as they
        // are and left to the dialog to show.
        if (uiState.showAiDialog) {
            AiAnalysisDialog(
                analyzing = uiState.aiAnalyzing,
                analysis = uiState.aiAnalysis,
                error = uiState.aiError,
                onDismiss = { viewModel.closeAiDialog() }
            )
        }

        // A local val is needed so the compiler can smart-cast the delegated state property to
        // non-null.
        val completedSession = uiState.completedSession
        if (completedSession != null) {
            // Starting normal focus dismisses the dialog first, then restarts with the same
            // 25-minute, both-flags-true arguments used by ActiveFocus. onStartBreak passes the
            // chosen minutes to startBreak.
            PomodoroCompletionDialog(
                sessionData = completedSession,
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

/**
 * Full-width strip in the theme warning color. The same composable serves the logged-out column
 * and the logged-in Scaffold top bar, while sub-screens show no banner.
 */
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
        Text(
            text = "برای داده\u200cی دقیق به اینترنت وصل شو",
            color = colors.warning,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.bodySmall
        )
    }
}
