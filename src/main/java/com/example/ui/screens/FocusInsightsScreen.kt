package com.example.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.example.ui.components.ActivityChart
import com.example.ui.components.NeonCard
import com.example.ui.faClock
import com.example.ui.faDuration
import com.example.ui.faInt
import com.example.ui.theme.StudentTheme

/**
 * Focus figures: the best focus window and average session from the app summary, today's focus,
 * the all-time totals, and today's hourly activity. A missing figure shows as "—".
 */
@Composable
fun FocusInsightsScreen(
    bestHourStart: Int?,
    bestHourEnd: Int?,
    avgSessionMinutes: Int?,
    hourlyTodaySeconds: List<Float>?,
    historicTotalMinutes: Int?,
    historicTotalSessions: Int?,
    todayFocusMinutes: Int,
    todayFocusSessions: Int,
    onBack: () -> Unit,
    modifier: Modifier = Modifier
) {
    BackHandler(onBack = onBack)
    val c = StudentTheme.colors

    LazyColumn(
        modifier = modifier.fillMaxSize().background(c.background).testTag("focus_insights_screen"),
        contentPadding = PaddingValues(start = 20.dp, top = 16.dp, end = 20.dp, bottom = 100.dp)
    ) {
        item(key = "app_bar") { DetailAppBar("تحلیل تمرکز", null, onBack) }
        item(key = "figures") {
            NeonCard(color = c.focusPurple) {
                Column(Modifier.fillMaxWidth()) {
                    SectionTitle("بهترین زمان تمرکز")
                    StatRow(
                        "بازه" to if (bestHourStart == null) "—" else "${faClock(bestHourStart)} تا ${faClock(bestHourEnd)}",
                        "میانگین جلسه" to faDuration(avgSessionMinutes)
                    )
                    StatRow("تمرکز امروز" to faDuration(todayFocusMinutes), "جلسات امروز" to faInt(todayFocusSessions))
                    StatRow(
                        "کل تمرکز" to faDuration(historicTotalMinutes),
                        "کل جلسات" to (historicTotalSessions?.let(::faInt) ?: "—")
                    )
                }
            }
            Spacer(Modifier.height(14.dp))
        }
        if (hourlyTodaySeconds != null) {
            item(key = "hourly") {
                // The chart takes 0..1 ratios per hour, so each hour is scaled against the busiest.
                val peak = hourlyTodaySeconds.maxOrNull()?.takeIf { it > 0f } ?: 1f
                ActivityChart(hourlyActivity = hourlyTodaySeconds.map { it / peak })
            }
        }
    }
}
