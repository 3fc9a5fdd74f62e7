/*
 * Renders four screens or components on their own with fixed data in the light theme and checks
 * the Persian-digit figures they show and the callbacks they fire.
 */
package com.example.ui

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.model.AppUsageItem
import com.example.model.HealthData
import com.example.model.ScreenTimeData
import com.example.ui.components.AppHeader
import com.example.ui.screens.FocusInsightsScreen
import com.example.ui.screens.HealthDetailScreen
import com.example.ui.screens.ScreenTimeDetailScreen
import com.example.ui.theme.StudentOSTheme
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DetailScreensTest {
    private val rule = createComposeRule()

    @get:Rule
    val rules = chain(rule)

    @Test
    fun healthDetailShowsFiguresAndGoesBack() {
        var backs = 0
        rule.setContent {
            StudentOSTheme(darkTheme = false) {
                // 7 h 30 min of sleep and 58 bpm are checked as shown; the 4200 steps appear
                // further down against 8000.
                HealthDetailScreen(HealthData(sleepHours = 7, sleepMinutes = 30, restingHeartRateBpm = 58, steps = 4200), onBack = { backs++ })
            }
        }
        rule.onNodeWithText("۷ ساعت و ۳۰ دقیقه").assertExists()
        rule.onNodeWithText("۵۸ bpm").assertExists()
        rule.onNodeWithContentDescription("بازگشت").performClick()
        // One click on the back icon must call onBack exactly once.
        assertEquals(1, backs)
        // Scrolling to the text doubles as the check that the steps line exists.
        rule.onNodeWithTag("health_detail_screen").performScrollToNode(hasText("۴۲۰۰ از ۸۰۰۰"))
    }

    @Test
    fun screenTimeDetailShowsTotalsAndTopApps() {
        // 135 minutes is shown as 2 hours 15 minutes, and -20 with the minus sign U+2212 rather
        // than an ASCII hyphen.
        val data = ScreenTimeData(
            totalMinutes = 135, diffYesterdayMinutes = -20,
            topApps = listOf(AppUsageItem("Telegram", "org.telegram.messenger", 50, 0.37f))
        )
        rule.setContent { StudentOSTheme(darkTheme = false) { ScreenTimeDetailScreen(data, onBack = {}) } }
        rule.onNodeWithText("۲ ساعت و ۱۵ دقیقه").assertExists()
        rule.onNodeWithText("−۲۰ دقیقه").assertExists()
        // The single app's row, with its 50 minutes, is reached by scrolling to its name.
        rule.onNodeWithTag("screen_time_detail_screen").performScrollToNode(hasText("Telegram"))
        rule.onNodeWithText("۵۰ دقیقه").assertExists()
    }

    @Test
    fun focusInsightsShowsBestWindowAndTotals() {
        rule.setContent {
            StudentOSTheme(darkTheme = false) {
                // 24 hourly values in seconds, with only hour 9 active at 1800 s, that is 30
                // minutes.
                FocusInsightsScreen(
                    bestHourStart = 9, bestHourEnd = 11, avgSessionMinutes = 40,
                    hourlyTodaySeconds = List(24) { if (it == 9) 1800f else 0f },
                    historicTotalMinutes = 600, historicTotalSessions = 15,
                    todayFocusMinutes = 50, todayFocusSessions = 2, onBack = {}
                )
            }
        }
        rule.onNodeWithText("۰۹:۰۰ تا ۱۱:۰۰").assertExists()
        // 600 historic minutes are shown as 10 hours; the 15 below is the session count.
        rule.onNodeWithText("۱۰ ساعت").assertExists()
        rule.onNodeWithText("۱۵").assertExists()
        rule.onNodeWithTag("focus_insights_screen").performScrollToNode(hasText("فعالیت و تمرکز امروز"))
    }

    @Test
    fun appHeaderShowsNameAndReportsTaps() {
        val taps = mutableListOf<String>()
        rule.setContent {
            StudentOSTheme(darkTheme = false) {
                AppHeader("سارا", false, false,
                    onToggleDarkMode = { taps += "dark" }, onNotificationsClick = { taps += "bell" },
                    onProfileClick = { taps += "profile" })
            }
        }
        rule.onNodeWithText("سارا").assertExists()
        rule.onNodeWithContentDescription("حالت تاریک").performClick()
        rule.onNodeWithTag("header_profile").performClick()
        // Only the dark-mode icon and the profile tag are tapped, in that order, so the bell's
        // callback must not appear.
        assertEquals(listOf("dark", "profile"), taps)
    }
}
