/*
 * Exercises the study side of StudentAppViewModel against the in-memory backend: dashboard and
 * app-summary figures, manual logs, a timed focus session, the AI endpoints and the offline queue.
 * Data is often put on the backend straight through the API and then loaded, so each expected
 * number can be traced through the backend's sums. Focus timing is driven by advancing the
 * Robolectric main looper's clock rather than by real waiting.
 */
package com.example.viewmodel

import android.os.Looper
import com.example.data.ScreenTimeSyncRequest
import com.example.data.StudyLogRequest
import com.example.data.TopAppDto
import com.example.model.SubjectType
import java.time.Duration
import java.time.LocalDate
import java.time.ZoneId
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Home figures, study logs, focus sessions, AI insight and the offline queue, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class StudyJobsTest {
    private val standIn = StandIn()

    @After
    fun stop() = standIn.stop()

    /**
     * Posts a log as the account directly, with a fixed topic and rating 4, bypassing the view
     * model.
     */
    private fun logOnServer(token: String, subject: String, minutes: Int) =
        server { standIn.api.addStudyLog(StudyLogRequest(token, subject, minutes, "مرور", 4)) }

    @Test
    fun dashboardAndAppSummaryComeIntoState() {
        val (vm, token) = standIn.signedIn()
        logOnServer(token, "ریاضی", 40)
        logOnServer(token, "فیزیک", 25)
        // The date must be taken in Asia/Tehran to match the backend's day keys, or today's
        // screen-time row could land on the wrong day near midnight.
        val today = LocalDate.now(ZoneId.of("Asia/Tehran"))
        val apps = listOf(TopAppDto("org.chat", "گپ", 30), TopAppDto("org.video", "ویدیو", 60))
        // Today's row has 120 minutes, two apps and peak hour 21. Yesterday's has 90, so the
        // expected difference is 120 − 90 = 30.
        server { standIn.api.screenTimeSync(ScreenTimeSyncRequest(token, "$today", 120, apps, 21)) }
        server { standIn.api.screenTimeSync(ScreenTimeSyncRequest(token, "${today.minusDays(1)}", 90)) }

        vm.loadDashboard()
        vm.loadAppSummary()
        // 65 is 40 + 25, the 30-day total the backend sums from both entries.
        vm.await { it.subjects.size == 2 && it.appSummary?.getStats()?.totalMinutes == 65 }

        val s = vm.uiState.value
        assertEquals(setOf("ریاضی", "فیزیک"), s.subjects.map { it.title }.toSet())
        // The backend lists the newest entry first, so the 25-minute log posted last comes before
        // the 40.
        assertEquals(listOf(25, 40), s.studyLogs.map { it.durationMinutes })
        assertEquals(65, s.studyTodayMinutes)
        // Both logs count, since each posted study log is stored as a completed entry.
        assertEquals(2, s.focusState.completedSessionsToday)
        assertTrue("$today" in s.calendarDates)
        assertEquals(listOf(120, 30, 21), listOf(s.screenTime.totalMinutes, s.screenTime.diffYesterdayMinutes, s.screenTime.peakHour))
        // Each share is the app's minutes over the day's 120: 30 / 120 = 0.25 and 60 / 120 = 0.5.
        assertEquals(listOf("گپ" to 0.25f, "ویدیو" to 0.5f), s.screenTime.topApps.map { it.name to it.percentage })
    }

    @Test
    fun studyLogReachesTheServerAndShowsOnTheDashboard() {
        val (vm, token) = standIn.signedIn()
        // The backend stores whatever topic it receives, so the default text expected below for
        // this log must come from the view model in place of the blank one.
        vm.addStudyLog(SubjectType.CHEMISTRY, 30, "  ", 5)
        // As from the sheet, one log at a time: two reloads in flight may come back in either order.
        vm.await { it.studyLogs.any { l -> l.id.startsWith("srv-") } }
        // An OTHER log with a title is expected to reach the backend under that title, which then
        // also appears among the subjects.
        vm.addStudyLog(SubjectType.OTHER, 20, "گرامر", 3, "عربی")
        // 50 is 30 + 20, with both entries awaited in their srv- form.
        vm.await { it.studyTodayMinutes == 50 && it.studyLogs.count { l -> l.id.startsWith("srv-") } == 2 }

        val logs = server { standIn.api.dashboard(token) }.recentLogs!!
        assertEquals(setOf("شیمی" to "مطالعه آزاد مباحث درس", "عربی" to "گرامر"), logs.map { it.subject to it.topic }.toSet())
        assertEquals(setOf("شیمی", "عربی"), vm.uiState.value.subjects.map { it.title }.toSet())
    }

    @Test
    fun focusSessionIsReportedWhenTheTimerRunsOut() {
        val (vm, token) = standIn.signedIn()
        // A one-minute session, and idleFor advances the looper's clock 61 seconds, just past its
        // end, so the timer finishes at once.
        vm.startFocus(SubjectType.PHYSICS, 1)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        // totalSessions 1 in the summary shows that the backend has recorded the session.
        vm.await { it.completedSession != null && it.appSummary?.getStats()?.totalSessions == 1 }

        assertTrue(vm.uiState.value.completedSession!!.completed)
        val log = server { standIn.api.dashboard(token) }.recentLogs!!.single()
        // The session is stored as one 1-minute physics entry. A completionRate of 1.0 is 1
        // completed out of 1 in the last 30 days.
        assertEquals("فیزیک" to 1, log.subject to log.durationMinutes)
        assertEquals(1.0, server { standIn.api.appSummary(token) }.getStats()!!.completionRate!!, 0.0)
    }

    @Test
    fun aiInsightAnalysisAndQuestionAnswer() {
        val (vm, token) = standIn.signedIn()
        vm.analyzeMyWeek()
        vm.await { it.aiAnalysis != null }
        // The backend's analysis text never equals EMPTY, so with no entries this value comes from
        // the view model itself.
        assertEquals("EMPTY", vm.uiState.value.aiAnalysis)

        logOnServer(token, "ادبیات", 35)
        vm.loadDashboard()
        vm.loadAppSummary()
        // The reloads are expected to fill aiAnalysisCached with a text that includes the 35
        // minutes just logged.
        vm.await { it.aiAnalysisCached != null && it.studyLogs.isNotEmpty() }
        assertTrue(vm.uiState.value.aiAnalysisCached!!.contains("35 دقیقه"))

        vm.analyzeMyWeek()
        vm.await { !it.aiAnalyzing && it.aiAnalysis != "EMPTY" }
        // The backend's analysis names the subject with the most minutes, here the only one
        // logged.
        assertTrue(vm.uiState.value.aiAnalysis!!.contains("ادبیات"))

        // askAi takes the earlier turns as role and text pairs plus the new question. The backend
        // builds its reply from the last user message and today's minutes, so both the question
        // and 35 are expected in it.
        val reply = runBlocking { vm.askAi(listOf("user" to "سلام", "assistant" to "سلام!"), "امروز چقدر خواندم؟") }
        assertTrue(reply!!.contains("امروز چقدر خواندم؟") && reply.contains("35 دقیقه"))
        // A fresh view model reports the same cached analysis, so the cache outlives this view
        // model.
        assertEquals(vm.uiState.value.aiAnalysisCached, standIn.viewModel().uiState.value.aiAnalysisCached)
    }

    @Test
    fun studyLogMadeOfflineIsSentOnceOnReconnect() {
        val (vm, token) = standIn.signedIn()
        // Once offline, the log is expected to be queued (pendingCount 1) and the backend to have
        // no entries.
        vm.setOnline(false)
        vm.addStudyLog(SubjectType.MATH, 45, "انتگرال", 4)
        vm.await { it.pendingCount == 1 }
        assertTrue(server { standIn.api.dashboard(token) }.recentLogs!!.isEmpty())

        // MainActivity's LaunchedEffect(isOnline): setOnline(true), then flushPendingOps().
        vm.setOnline(true)
        // The single 45 found on the backend afterwards is what shows the queued log was sent
        // once.
        vm.flushPendingOps()
        vm.await { it.pendingCount == 0 && it.studyLogs.any { l -> l.id.startsWith("srv-") } }
        // Any further send still queued gets its chance to run here, so a duplicate would show in
        // the check below.
        settle()

        assertEquals(listOf(45), server { standIn.api.dashboard(token) }.recentLogs!!.map { it.durationMinutes })
        // The queue kept in the AuthStore is emptied too, not just the count in state.
        assertTrue(runBlocking { standIn.store.pendingOps() }.isEmpty())
    }
}
