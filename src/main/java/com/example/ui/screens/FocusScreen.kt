package com.example.ui.screens

import android.Manifest
import android.os.Build
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.example.data.AppSummaryResponse
import com.example.model.FocusState
import com.example.model.SubjectType
import com.example.ui.components.NeonCard
import com.example.ui.faClock
import com.example.ui.faDuration
import com.example.ui.faInt
import com.example.ui.faPercent
import com.example.ui.theme.StudentTheme
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.isGranted
import com.google.accompanist.permissions.rememberPermissionState

@OptIn(ExperimentalPermissionsApi::class)
@Composable
fun FocusScreen(
    focusState: FocusState,
    onStartFocus: (SubjectType, Int, Boolean, Boolean) -> Unit,
    appSummary: AppSummaryResponse?,
    onAnalyzeWeek: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = StudentTheme.colors
    var tab by rememberSaveable { mutableStateOf(FocusTab.POMODORO) }
    var subject by remember(focusState.selectedSubject) { mutableStateOf(focusState.selectedSubject) }
    var pomodoroMinutes by rememberSaveable { mutableIntStateOf(25) }
    var timerMinutes by rememberSaveable { mutableIntStateOf(30) }
    var autoBreak by remember(focusState.autoBreakEnabled) { mutableStateOf(focusState.autoBreakEnabled) }
    var dnd by remember(focusState.dndShieldEnabled) { mutableStateOf(focusState.dndShieldEnabled) }

    // A session starts once notifications are allowed; if not, they are asked for first and the
    // session starts with the answer, whatever it is. Below API 33 there is no permission to ask.
    var pendingStart by remember { mutableStateOf<(() -> Unit)?>(null) }
    val notifPermission = if (Build.VERSION.SDK_INT >= 33) {
        rememberPermissionState(Manifest.permission.POST_NOTIFICATIONS) { pendingStart?.invoke(); pendingStart = null }
    } else null
    val startSession: (() -> Unit) -> Unit = { start ->
        notifyIfGranted(notifPermission, start)
        if (notifPermission != null && !notifPermission.status.isGranted) {
            pendingStart = start
            notifPermission.launchPermissionRequest()
        }
    }
    val subjects = SubjectType.entries

    LazyColumn(
        modifier = modifier.fillMaxSize().background(colors.background).testTag("focus_screen"),
        contentPadding = PaddingValues(start = 20.dp, top = 16.dp, end = 20.dp, bottom = 100.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        item(key = "title") {
            Text("تمرکز", color = colors.textPrimary, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
        }
        item(key = "tabs") {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                FocusTab.entries.forEach { t ->
                    FocusChip(t.title, t == tab, colors.primaryAccent, Modifier.weight(1f)) { tab = t }
                }
            }
        }
        when (tab) {
            FocusTab.POMODORO -> {
                item(key = "pomo_subjects") {
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        items(
                            subjects.size,
                            key = PomodoroSetupItemKey({ (it as SubjectType).name }, subjects),
                            contentType = PomodoroSetupItemContentType(PomodoroSetupDefaultContentType, subjects),
                            itemContent = pomodoroSetupItemContent(subjects, subject, colors) { subject = it },
                        )
                    }
                }
                item(key = "pomo_setup") {
                    NeonCard(color = subject.accentColor) {
                        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                            Text("مدت هر جلسه", color = colors.textSecondary, style = MaterialTheme.typography.labelMedium)
                            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                listOf(25, 45, 60).forEach { m ->
                                    FocusChip("${faInt(m)} دقیقه", m == pomodoroMinutes, subject.accentColor) { pomodoroMinutes = m }
                                }
                            }
                            Text(
                                "هدف امروز: ${faInt(focusState.totalSessionsGoal)} جلسه",
                                color = colors.textSecondary,
                                style = MaterialTheme.typography.bodyMedium,
                            )
                            FocusSwitchRow("استراحت خودکار", autoBreak) { autoBreak = it }
                            FocusSwitchRow("حالت بدون مزاحمت", dnd) { dnd = it }
                            StartButton(subject.accentColor, Modifier.testTag("start_pomodoro")) {
                                val chosenSubject = subject; val minutes = pomodoroMinutes; val withAutoBreak = autoBreak; val withDnd = dnd
                                startSession { onStartFocus(chosenSubject, minutes, withAutoBreak, withDnd) }
                            }
                        }
                    }
                }
            }
            FocusTab.SIMPLE_TIMER -> {
                item(key = "timer_subjects") {
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        items(
                            subjects.size,
                            key = SimpleTimerItemKey({ (it as SubjectType).name }, subjects),
                            contentType = SimpleTimerItemContentType(SimpleTimerDefaultContentType, subjects),
                            itemContent = { i -> SimpleTimerSubjectItem(subjects, subject, colors) { subject = it }(this, i) },
                        )
                    }
                }
                item(key = "timer_setup") {
                    NeonCard(color = subject.accentColor) {
                        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                                OutlinedButton(onClick = { timerMinutes = (timerMinutes - 5).coerceAtLeast(5) }) { Text("−") }
                                Text(
                                    faDuration(timerMinutes),
                                    modifier = Modifier.weight(1f),
                                    color = colors.textPrimary,
                                    fontWeight = FontWeight.Bold,
                                    style = MaterialTheme.typography.titleMedium,
                                    textAlign = TextAlign.Center,
                                )
                                OutlinedButton(onClick = { timerMinutes = (timerMinutes + 5).coerceAtMost(180) }) { Text("+") }
                            }
                            StartButton(subject.accentColor, Modifier.testTag("start_timer")) {
                                val chosenSubject = subject; val minutes = timerMinutes
                                startSession { onStartFocus(chosenSubject, minutes, false, false) }
                            }
                        }
                    }
                }
            }
            FocusTab.MY_SESSIONS -> {
                item(key = "today") {
                    NeonCard(color = colors.focusPurple) {
                        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                            Text("امروز", color = colors.textPrimary, fontWeight = FontWeight.Bold)
                            StatRow("زمان تمرکز", faDuration(focusState.todayCompletedMinutes))
                            StatRow("جلسه‌های کامل", faInt(focusState.completedSessionsToday))
                        }
                    }
                }
                sessionDays(appSummary)
            }
            FocusTab.ANALYTICS -> {
                item(key = "stats") {
                    val stats = appSummary?.getStats()
                    NeonCard(color = colors.primaryAccent) {
                        if (stats == null) {
                            Text("هنوز آماری ثبت نشده است.", color = colors.textMuted)
                        } else {
                            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                                stats.monthLabel?.let { Text(it, color = colors.textPrimary, fontWeight = FontWeight.Bold) }
                                StatRow("کل زمان تمرکز", faDuration(stats.totalMinutes))
                                StatRow("تعداد جلسه‌ها", stats.totalSessions?.let(::faInt) ?: "—")
                                StatRow("میانگین هر جلسه", faDuration(stats.avgSessionMinutes))
                                StatRow("طولانی‌ترین جلسه", faDuration(stats.longestSessionMinutes))
                                StatRow("نرخ تکمیل", faPercent(stats.completionRate?.times(100)))
                                StatRow("میانگین حواس‌پرتی", faDuration(stats.avgDistractionMinutes))
                                StatRow("روزهای فعال", stats.activeDays?.let(::faInt) ?: "—")
                                StatRow(
                                    "بهترین ساعت تمرکز",
                                    stats.bestHourLabel ?: "${faClock(stats.bestHourStart)} تا ${faClock(stats.bestHourEnd)}",
                                )
                                stats.bestHourNote?.let { Text(it, color = colors.textMuted, style = MaterialTheme.typography.bodySmall) }
                            }
                        }
                    }
                }
                item(key = "analyze_week") {
                    StartButton(colors.focusPurple, Modifier.testTag("analyze_week"), "تحلیل هفته با هوش مصنوعی", onAnalyzeWeek)
                }
            }
        }
    }
}

private fun LazyListScope.sessionDays(appSummary: AppSummaryResponse?) {
    val days = appSummary?.getDays().orEmpty()
    items(days, key = { it.date ?: it.hashCode() }) { day ->
        StatRow(
            day.dayName ?: day.dateLabel ?: day.date ?: "—",
            "${faDuration(day.minutes)} · ${faInt(day.sessions ?: 0)} جلسه",
        )
    }
}

@Composable
private fun FocusChip(label: String, selected: Boolean, accent: Color, modifier: Modifier = Modifier, onClick: () -> Unit) {
    val colors = StudentTheme.colors
    Text(
        label,
        modifier = modifier
            .clip(RoundedCornerShape(14.dp))
            .background(if (selected) accent.copy(alpha = 0.16f) else colors.surfaceVariant)
            .border(1.dp, if (selected) accent else colors.border, RoundedCornerShape(14.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 8.dp),
        color = if (selected) accent else colors.textSecondary,
        fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
        style = MaterialTheme.typography.labelMedium,
        textAlign = TextAlign.Center,
    )
}

@Composable
private fun FocusSwitchRow(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(label, modifier = Modifier.weight(1f), color = StudentTheme.colors.textPrimary)
        Switch(checked = checked, onCheckedChange = onChange)
    }
}

@Composable
private fun StartButton(accent: Color, modifier: Modifier, label: String = "شروع", onClick: () -> Unit) {
    Spacer(Modifier.height(4.dp))
    Button(
        onClick = onClick,
        modifier = modifier.fillMaxWidth().height(48.dp),
        shape = RoundedCornerShape(14.dp),
        colors = ButtonDefaults.buttonColors(containerColor = accent, contentColor = Color.White),
    ) { Text(label, fontWeight = FontWeight.Bold) }
}

@Composable
private fun StatRow(label: String, value: String) {
    val colors = StudentTheme.colors
    Row(Modifier.fillMaxWidth().padding(vertical = 2.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(label, modifier = Modifier.weight(1f), color = colors.textSecondary, style = MaterialTheme.typography.bodyMedium)
        Text(value, color = colors.textPrimary, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyMedium)
    }
}
