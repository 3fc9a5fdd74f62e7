/*
 * Renders StudyScreen, SubjectDetailScreen and ManualStudyBottomSheet with fixed data and checks
 * the figures they show and the values they report through their callbacks. The study screen gets
 * one math subject and two logs. The detail screen gets the same logs in reverse order and is
 * expected to list only the math one. The sheet tests drive its inputs by test tag and check which
 * combinations reach the save callback, and with which values.
 */
package com.example.ui

import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.data.AppSummaryResponse
import com.example.data.MonthStatsDto
import com.example.model.StudyLogEntry
import com.example.model.SubjectItem
import com.example.model.SubjectType
import com.example.ui.components.ManualStudyBottomSheet
import com.example.ui.screens.StudyScreen
import com.example.ui.screens.SubjectDetailScreen
import com.example.ui.theme.StudentOSTheme
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StudyScreensTest {
    private val rule = createComposeRule()

    @get:Rule
    val rules = chain(rule)

    /**
     * Among these positional figures, the detail test's expected texts match 120 and 300 minutes
     * (2 h of 5 h this week) and 70 minutes (1 h 10 min). The remaining figures are not asserted.
     */
    private val math = SubjectItem("s1", SubjectType.MATH, "ریاضی", 30, 120, 400, 300, 6, 40, 70, listOf("مشتق"))
    /**
     * One math log and one physics log, so the detail screen's filtering by subject can be seen.
     */
    private val logs = listOf(
        StudyLogEntry("l1", SubjectType.MATH, "ریاضی", 45, "مشتق", 4, "۱۰:۰۰"),
        StudyLogEntry("l2", SubjectType.PHYSICS, "فیزیک", 20, "نوسان", 3, "۱۱:۰۰")
    )

    @Test
    fun studyScreenShowsSubjectsLogsAndProgressAndReportsTaps() {
        val calls = mutableListOf<Any?>()
        rule.setContent {
            StudentOSTheme(darkTheme = false) {
                StudyScreen(
                    subjects = listOf(math), studyLogs = logs,
                    onAddStudy = { calls += "add:$it" }, onSelectSubject = { calls += "open:$it" },
                    appSummary = AppSummaryResponse(monthStats = MonthStatsDto(weekMinutes = 90)),
                    weeklyGoalMinutes = 600
                )
            }
        }
        // The expected line is weekMinutes 90 against weeklyGoalMinutes 600, written as 1 h 30 min
        // of 10 h.
        rule.onNodeWithText("۱ ساعت و ۳۰ دقیقه از ۱۰ ساعت").assertExists()
        // The add button is expected to pass null as its subject, which is recorded as "add:null".
        rule.onNodeWithTag("study_add_button").performClick()
        rule.onNodeWithTag("study_screen").performScrollToNode(hasTestTag("subject_card_s1"))
        rule.onNodeWithTag("subject_card_s1").performClick()
        // performScrollToNode fails when no descendant matches, so this passes only if the physics
        // log's topic is listed on the study screen as well.
        rule.onNodeWithTag("study_screen").performScrollToNode(hasText("نوسان"))
        // "open:s1" shows that onSelectSubject receives the subject's id, not its type.
        assertEquals(listOf("add:null", "open:s1"), calls)
    }

    @Test
    fun subjectDetailShowsItsFiguresAndOnlyItsLogs() {
        var added: SubjectType? = null
        rule.setContent {
            StudentOSTheme(darkTheme = false) {
                // The logs arrive physics first, and the screen is still expected to pick out the
                // math entry.
                SubjectDetailScreen(math, logs.reversed(), onBack = {}, onAddStudy = { added = it })
            }
        }
        rule.onNodeWithText("این هفته: ۲ ساعت از ۵ ساعت").assertExists()
        rule.onNodeWithText("۱ ساعت و ۱۰ دقیقه").assertExists()
        rule.onNodeWithTag("subject_add_button").performClick()
        assertEquals(SubjectType.MATH, added)
        rule.onNodeWithTag("subject_detail_screen").performScrollToNode(hasTestTag("study_log_l1"))
        // The physics log is expected to be filtered out of the math subject's detail.
        rule.onNodeWithTag("study_log_l2").assertDoesNotExist()
    }

    @Test
    fun manualSheetSavesChosenSubjectMinutesTopicAndRatingButNotBlankMinutes() {
        val saved = mutableListOf<List<Any?>>()
        var dismissed = 0
        rule.setContent {
            StudentOSTheme(darkTheme = false) {
                // The save lambda's parameters are, going by the assertions below, the subject,
                // minutes, topic, rating and custom title. Each save is recorded as one list.
                ManualStudyBottomSheet(null, onDismiss = { dismissed++ }) { s, m, t, r, custom -> saved += listOf(s, m, t, r, custom) }
            }
        }
        rule.onNodeWithTag("subject_chip_PHYSICS").performClick()
        rule.onNodeWithTag("study_topic_input").performTextInput("نوسان")
        // Save is tapped with a subject and topic but the minutes field still empty, and the next
        // line expects no save at all.
        rule.onNodeWithTag("study_save_button").performClick()
        assertEquals(0, saved.size)
        rule.onNodeWithTag("study_minutes_input").performTextInput("45")
        rule.onNodeWithTag("study_rating_4").performClick()
        rule.onNodeWithTag("study_save_button").performClick()
        // The tapped rating 4 is what gets saved, and the custom title is null for a listed
        // subject.
        assertEquals(listOf(listOf(SubjectType.PHYSICS, 45, "نوسان", 4, null)), saved)
        // One dismiss is expected over the two save taps.
        assertEquals(1, dismissed)
    }

    @Test
    fun manualSheetSavesACustomSubjectAsOtherWithItsTitle() {
        var saved: List<Any?>? = null
        rule.setContent {
            StudentOSTheme(darkTheme = false) {
                ManualStudyBottomSheet(null, onDismiss = {}) { s, m, t, r, custom -> saved = listOf(s, m, t, r, custom) }
            }
        }
        rule.onNodeWithText("+ درس دیگر").performClick()
        rule.onNodeWithTag("custom_subject_input").performTextInput("هندسه")
        rule.onNodeWithText("افزودن").performClick()
        rule.onNodeWithTag("study_minutes_input").performTextInput("30")
        rule.onNodeWithTag("study_save_button").performClick()
        // No topic was typed and no rating tapped, so the save is expected to carry an empty topic
        // and rating 3. The type is OTHER and the typed title goes in the custom slot.
        assertEquals(listOf(SubjectType.OTHER, 30, "", 3, "هندسه"), saved)
    }
}
