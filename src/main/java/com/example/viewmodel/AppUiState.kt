/*
 * Holds the app's whole UI state as one immutable value, grouped by area: navigation, network,
 * startup, auth, recovery and support tickets, about, AI analysis, statistics, screen time, study,
 * health, focus, community, profile, pending sync, study sheet, toast and app usage. Every
 * property is a val, so any change means building a new instance, usually with the data class's
 * generated copy, and the generated equals lets an observer tell whether anything changed. Every
 * property has a default, so AppUiState() is the starting state: online, bootstrapping at
 * SplashStep.AUTH, logged out, and on AppTab.HOME with no sub screen.
 */
package com.example.viewmodel

import com.example.data.AboutPayloadDto
import com.example.data.AppSummaryResponse
import com.example.data.CommunityPostDto
import com.example.data.ProfileSubjectDto
import com.example.data.ScreenTimeRowDto
import com.example.data.TicketItem
import com.example.model.CompletedSessionSummary
import com.example.model.FocusState
import com.example.model.HealthData
import com.example.model.ScreenTimeData
import com.example.model.StudyLogEntry
import com.example.model.SubjectItem
import com.example.model.SubjectType

/**
 * Nullable fields let null mean "not set", separate from any real value: phoneChecked has three
 * states (null, true, false), and studyDiffYesterdayMinutes, hourlyToday, aboutText, aiAnalysis
 * and completedSession stay null until filled. Lists and sets default to empty and counters to
 * zero. screenTime and health start as instances filled with zeros, and the only nonzero default
 * is 8000, the thirteenth argument of HealthData. Each area has its own loading and sending flags,
 * so setting one area's flag leaves the others unchanged.
 */
data class AppUiState(
    // === 导航 ===
    val currentTab: AppTab = AppTab.HOME,
    val currentSubScreen: SubScreen? = null,
    val isDarkMode: Boolean = false,

    // === 网络状态 ===
    val isOnline: Boolean = true,

    // === 启动引导 ===
    val isBootstrapping: Boolean = true,
    val splashStep: SplashStep = SplashStep.AUTH,

    // === 认证 ===
    val isLoggedIn: Boolean = false,
    val authLoading: Boolean = false,
    val authError: String? = null,
    val phoneChecked: Boolean? = null,
    val phone: String = "",
    val profileName: String = "",
    val forgotSent: Boolean = false,
    val forgotMessage: String? = null,

    // === 游客恢复工单 ===
    val guestRecoveryTicket: TicketItem? = null,
    val guestRecoveryVisible: Boolean = false,
    val guestRecoveryLoading: Boolean = false,
    val guestRecoverySending: Boolean = false,
    val hasRecoveryConversation: Boolean = false,

    // === 工单 ===
    val tickets: List<TicketItem> = emptyList(),
    val ticketsLoading: Boolean = false,
    val ticketReplySending: Boolean = false,

    // === 关于 ===
    val aboutText: String? = null,
    val aboutPayload: AboutPayloadDto? = null,
    val aboutLoading: Boolean = false,

    // === AI 分析 ===
    val aiAnalysis: String? = null,
    val aiAnalyzing: Boolean = false,
    val showAiDialog: Boolean = false,
    val aiError: Boolean = false,

    // === AI 分析缓存 ===
    val aiAnalysisCached: String? = null,

    // 统计页
    val healthPermissionGranted: Boolean = false,
    val hourlyToday: List<Float>? = null,
    val selectedDayId: String = "",
    val calendarDates: Set<String> = emptySet(),
    val selectedDayStudyMinutes: Int = 0,
    val selectedDaySessions: Int = 0,
    val selectedDayPhoneMinutes: Int = 0,
    val isCalendarOpen: Boolean = false,

    // 屏幕时间
    val screenTime: ScreenTimeData = ScreenTimeData(0, null, 0, 0, emptyList(), emptyList(), emptyList(), 0),

    // 学习统计
    val studyTodayMinutes: Int = 0,
    val studyDiffYesterdayMinutes: Int? = null,
    val dailyStudyGoalMinutes: Int = 0,
    val subjects: List<SubjectItem> = emptyList(),
    val studyLogs: List<StudyLogEntry> = emptyList(),

    // 健康
    val health: HealthData = HealthData(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 8000, 0, 0, 0),

    // 专注
    val focusState: FocusState = FocusState(),
    val completedSession: CompletedSessionSummary? = null,
    val lastStoppedFocusMinutes: Int = 0,

    // === 社区 ===
    val communityPosts: List<CommunityPostDto> = emptyList(),
    val communityLoading: Boolean = false,
    val communitySending: Boolean = false,

    // === 设置（个人页） ===
    val profileGrade: String = "",
    val profileSchool: String = "",
    val profileGoal: String = "",
    val profileFavorites: List<String> = emptyList(),
    val profileTargets: List<String> = emptyList(),
    val serverSubjects: List<ProfileSubjectDto> = emptyList(),
    val profileSyncing: Boolean = false,

    // === 待同步 ===
    val pendingCount: Int = 0,

    // === 学习弹窗 ===
    val isStudySheetOpen: Boolean = false,
    val studySheetInitialSubject: SubjectType? = null,

    // === Toast ===
    val toastMessage: String? = null,

    // === 应用使用情况 ===
    val appSummary: AppSummaryResponse? = null,
    val screenTimeHistory: List<ScreenTimeRowDto> = emptyList()
)
