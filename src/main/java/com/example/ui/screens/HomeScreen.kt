/*
 * Builds the scrollable home dashboard as a stateless composable. HomeScreen reads every value
 * from one AppUiState snapshot and turns each tap into a call on one of its callback parameters,
 * so it holds no state of its own. Content is a keyed LazyColumn of cards in a fixed order:
 * header, day bar, toast banner, summary row, health, goals, assistant card, an optional hourly
 * chart, an optional insight card and the about card. The goals, assistant and about cards in this
 * file each wrap their content in NeonCard with a 20 dp corner and a test tag. Navigation is never
 * done here; it is handed to onNavigateTab, onOpenSubScreen and the other lambdas the caller
 * supplies.
 */
package com.example.ui.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.model.SubjectType
import com.example.ui.components.ActivityChart
import com.example.ui.components.AppHeader
import com.example.ui.components.HealthCompactCard
import com.example.ui.components.NeonCard
import com.example.ui.components.TodayBar
import com.example.ui.components.TodayInsightCard
import com.example.ui.components.TodaySummaryRow
import com.example.ui.faTodayYmd
import com.example.ui.theme.StudentTheme
import com.example.viewmodel.AppTab
import com.example.viewmodel.AppUiState
import com.example.viewmodel.SubScreen

/**
 * Content changes only when the screen is recomposed with a new uiState, and every parameter
 * except modifier must be supplied.
 */
@Composable
fun HomeScreen(
    uiState: AppUiState,
    onSelectDay: (String) -> Unit,
    onToggleDarkMode: () -> Unit,
    onOpenStudySheet: (SubjectType) -> Unit,
    onNavigateTab: (AppTab) -> Unit,
    onOpenSubScreen: (SubScreen) -> Unit,
    onOpenCalendar: () -> Unit,
    onOpenGoalsDialog: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The palette is read once here and reused by the background and the toast banner; the private
    // cards below read it again for themselves.
    val colors = StudentTheme.colors

    Box(modifier = modifier.fillMaxSize().background(colors.background)) {
        // contentPadding adds 100 dp of empty space after the last item, so the about card can
        // scroll up past that margin; the test tag names the scroll container for UI tests.
        LazyColumn(
            modifier = Modifier.fillMaxSize().testTag("home_screen_scroll"),
            contentPadding = PaddingValues(bottom = 100.dp)
        ) {
            // Each item has a string key so LazyColumn keeps item identity when the conditional
            // chart and insight rows appear or disappear further down.
            item(key = "header") {
                // A blank or whitespace-only profile name is shown as a dash instead of an empty
                // title, and tapping the profile area switches to the PROFILE tab.
                AppHeader(
                    uiState.profileName.ifBlank { "—" },
                    false,
                    uiState.isDarkMode,
                    onToggleDarkMode = onToggleDarkMode,
                    onNotificationsClick = {},
                    onProfileClick = { onNavigateTab(AppTab.PROFILE) },
                )
            }

            // Calendar / day navigation bar
            item(key = "today_bar") {
                // isToday is a plain string comparison between the selected day id and
                // faTodayYmd(), so both must use the same date format; hasData is true only when
                // that exact id is in calendarDates.
                TodayBar(
                    selectedYmd = uiState.selectedDayId,
                    isToday = uiState.selectedDayId == faTodayYmd(),
                    hasData = uiState.calendarDates.contains(uiState.selectedDayId),
                    onClick = onOpenCalendar,
                    modifier = Modifier.padding(horizontal = 20.dp, vertical = 4.dp)
                )
            }

            // Success toast banner
            item(key = "toast_banner") {
                // The banner item is always in the list, even with no message, so only its
                // visibility fades in and out and no row is inserted or removed.
                AnimatedVisibility(
                    visible = uiState.toastMessage != null,
                    enter = fadeIn(),
                    exit = fadeOut()
                ) {
                    // The let unwraps the nullable message, and when it is null nothing is drawn
                    // inside the animated block.
                    uiState.toastMessage?.let { toast ->
                        Row(
                            modifier = Modifier.fillMaxWidth()
                                .padding(horizontal = 20.dp, vertical = 6.dp)
                                .clip(RoundedCornerShape(14.dp))
                                .background(colors.success.copy(alpha = 0.15f))
                                .border(1.dp, colors.success.copy(alpha = 0.35f), RoundedCornerShape(14.dp))
                                .padding(horizontal = 14.dp, vertical = 10.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The icon is decorative, so it has no content description and the
                            // text carries the message.
                            Icon(Icons.Default.CheckCircle, contentDescription = null,
                                modifier = Modifier.size(18.dp), tint = colors.success)
                            Spacer(Modifier.width(8.dp))
                            Text(toast, color = colors.success, fontSize = 13.sp,
                                fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyMedium)
                        }
                    }
                }
            }

            item(key = "summary_row") {
                // Each figure opens its own sub-screen: focus minutes come from focusState, study
                // minutes from studyTodayMinutes and phone minutes from screenTime.
                TodaySummaryRow(
                    focusMinutes = uiState.focusState.todayCompletedMinutes,
                    studyMinutes = uiState.studyTodayMinutes,
                    phoneMinutes = uiState.screenTime.totalMinutes,
                    onOpenFocus = { onOpenSubScreen(SubScreen.FocusInsights) },
                    onOpenStudy = { onOpenSubScreen(SubScreen.StudyOverview) },
                    onOpenPhone = { onOpenSubScreen(SubScreen.ScreenTimeDetails) },
                    modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp),
                )
            }

            // Health compact card
            item(key = "health_card") {
                // A tap opens HealthDetails only when health permission is granted; otherwise it
                // switches to the PROFILE tab, and the same flag tells the card whether to show
                // itself as connected.
                HealthCompactCard(
                    health = uiState.health,
                    connected = uiState.healthPermissionGranted,
                    onClick = {
                        if (uiState.healthPermissionGranted) onOpenSubScreen(SubScreen.HealthDetails)
                        else onNavigateTab(AppTab.PROFILE)
                    },
                    modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp),
                )
            }

            // Goals card
            item(key = "goals_card") {
                // Taps on the goals card go to onOpenGoalsDialog rather than to a tab or a
                // sub-screen.
                MyGoalsCard(
                    targets = uiState.profileTargets,
                    goal = uiState.profileGoal,
                    onOpenGoals = onOpenGoalsDialog,
                    modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp),
                )
            }

            item(key = "ai_card") {
                // The assistant card is always present and receives the cached analysis, which may
                // be null; it draws its own empty state, and a tap switches to the FOCUS tab.
                AiInsightCard(
                    text = uiState.aiAnalysisCached,
                    onClick = { onNavigateTab(AppTab.FOCUS) },
                    modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp),
                )
            }

            // Today's hourly activity chart
            uiState.hourlyToday?.let { hours ->
                item(key = "activity_chart") {
                    // This item is added only when hourlyToday is non-null; with null the list has
                    // no chart row at all, not an empty one.
                    ActivityChart(
                        hourlyActivity = hours,
                        modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp)
                    )
                }
            }

            // The insight card needs the cached analysis to be non-null and non-blank, the same
            // test AiInsightCard uses for hasData, so the two cards show that text together or not
            // at all.
            uiState.aiAnalysisCached?.let { analysis ->
                if (analysis.isNotBlank()) {
                    item(key = "insight_card") {
                        TodayInsightCard(text = analysis, modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp))
                    }
                }
            }

            item(key = "about_us") {
                // The about card stays last in the list and opens the About sub-screen.
                AboutUsCard(
                    onClick = { onOpenSubScreen(SubScreen.About) },
                    modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp),
                )
            }
        }
    }
}

/**
 * Shows the goal text and up to three targets, or a fixed prompt when there is nothing to show;
 * the whole card is one click target that calls onOpenGoals.
 */
@Composable
private fun MyGoalsCard(
    targets: List<String>,
    goal: String,
    onOpenGoals: () -> Unit,
    modifier: Modifier = Modifier
) {
    val colors = StudentTheme.colors
    NeonCard(
        modifier = modifier.testTag("goals_card"),
        color = colors.primaryAccent,
        cornerRadius = 20.dp,
        glowAlpha = 0.12f,
        onClick = onOpenGoals,
        contentPadding = PaddingValues(16.dp),
    ) {
        Column(modifier = Modifier.fillMaxWidth()) {
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Box(Modifier.size(30.dp).clip(RoundedCornerShape(10.dp))
                    .background(colors.primaryAccent.copy(alpha = 0.12f)), contentAlignment = Alignment.Center) {
                    Text("◎", color = colors.primaryAccent, fontWeight = FontWeight.Black,
                        style = MaterialTheme.typography.titleMedium)
                }
                Spacer(Modifier.width(10.dp))
                Text("اهداف من", color = colors.textPrimary, fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleSmall)
                // The weighted spacer takes the free width and pushes the action label to the far
                // end of the row.
                Spacer(Modifier.weight(1f))
                Text("تعیین هدف", color = colors.primaryAccent, fontSize = 11.sp,
                    style = MaterialTheme.typography.labelSmall)
            }
            Spacer(Modifier.height(10.dp))
            // The empty state needs both an empty target list and a blank goal, and a goal made
            // only of spaces counts as blank.
            if (targets.isEmpty() && goal.isBlank()) {
                Text("هنوز هدفی تعیین نکردی — اولین هدفت را ثبت کن",
                    color = colors.textSecondary, fontSize = 12.sp,
                    style = MaterialTheme.typography.bodySmall)
            } else {
                if (goal.isNotBlank()) {
                    Text(goal, color = colors.textPrimary, fontSize = 12.sp, fontWeight = FontWeight.Medium,
                        style = MaterialTheme.typography.bodySmall, maxLines = 2)
                    // The 6 dp gap is added only when target rows follow, so a goal with no
                    // targets leaves no trailing space.
                    if (targets.isNotEmpty()) Spacer(Modifier.height(6.dp))
                }
                // Only the first three targets are listed; with five targets and a blank goal,
                // three bullet rows appear and the other two are not shown.
                targets.take(3).forEach { target ->
                    Row(modifier = Modifier.padding(vertical = 2.dp), verticalAlignment = Alignment.CenterVertically) {
                        // A 3 dp corner radius on a 5 dp box rounds it into the dot used as the
                        // bullet.
                        Box(Modifier.size(5.dp).clip(RoundedCornerShape(3.dp))
                            .background(colors.primaryAccent))
                        Spacer(Modifier.width(8.dp))
                        Text(target, color = colors.textSecondary, fontSize = 11.sp, maxLines = 1,
                            style = MaterialTheme.typography.labelSmall)
                    }
                }
            }
        }
    }
}

/**
 * hasData switches both the small label and the body between the cached analysis and fixed Persian
 * prompt text; the card stays clickable in either state.
 */
@Composable
private fun AiInsightCard(
    text: String?,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val colors = StudentTheme.colors
    // Null, empty and whitespace-only text all count as no data.
    val hasData = !text.isNullOrBlank()

    NeonCard(
        modifier = modifier.testTag("ai_insight_card"),
        color = colors.focusPurple,
        cornerRadius = 20.dp,
        glowAlpha = 0.14f,
        onClick = onClick,
        contentPadding = PaddingValues(16.dp),
    ) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // The badge background is a gradient between focusPurple and secondaryAccent, both at
            // 20% alpha, behind the symbol.
            Box(
                modifier = Modifier
                    .size(34.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(
                        Brush.linearGradient(listOf(colors.focusPurple.copy(alpha = 0.2f), colors.secondaryAccent.copy(alpha = 0.2f)))
                    ),
                contentAlignment = Alignment.Center
            ) {
                Text("✦", color = colors.focusPurple, style = MaterialTheme.typography.titleMedium)
            }
            Spacer(Modifier.width(12.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    if (hasData) "دستیار هوشمند" else "شروع کنیم؟",
                    color = colors.focusPurple, fontSize = 10.sp, fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.labelSmall
                )
                Spacer(Modifier.height(2.dp))
                // The !! cannot throw here because hasData is false whenever text is null; long
                // analyses are cut off after three lines.
                Text(
                    if (hasData) text!! else "هنوز داده‌ای ندارم — یک جلسه‌ی مطالعه ثبت کن تا تحلیل کنم",
                    color = colors.textSecondary, fontSize = 12.sp,
                    maxLines = 3, lineHeight = 18.sp,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
    }
}

/**
 * Static card: apart from the click handler and modifier it has no inputs, so its text never
 * changes.
 */
@Composable
private fun AboutUsCard(
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val colors = StudentTheme.colors
    NeonCard(
        modifier = modifier.testTag("about_us_card"),
        color = colors.secondaryAccent,
        cornerRadius = 20.dp,
        glowAlpha = 0.12f,
        onClick = onClick,
        contentPadding = PaddingValues(18.dp),
    ) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Box(
                modifier = Modifier
                    .size(42.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(colors.secondaryAccent.copy(alpha = 0.12f)),
                contentAlignment = Alignment.Center
            ) {
                Text("i", color = colors.secondaryAccent, fontWeight = FontWeight.Black, style = MaterialTheme.typography.titleMedium)
            }
            Spacer(Modifier.width(14.dp))
            // The weighted column takes the free width, which keeps the chevron at the end of the
            // row.
            Column(modifier = Modifier.weight(1f)) {
                Text("درباره ما", color = colors.textPrimary, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                Spacer(Modifier.height(3.dp))
                Text("Focus Flow چیست و چطور کمک می‌کند؟", color = colors.textSecondary, fontSize = 12.sp, style = MaterialTheme.typography.bodySmall)
            }
            Text("›", color = colors.textMuted, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
        }
    }
}
