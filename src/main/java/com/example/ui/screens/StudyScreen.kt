/*
 * Composes the study tab as one LazyColumn: a header with the add button, a weekly-progress card,
 * the subjects list and the recent study logs. The weekly card is built from the optional app
 * summary and the weekly goal. An EmptyCard stands in for either list when it is empty. The screen
 * holds no state, and taps go out through onAddStudy and onSelectSubject. Subject and log rows are
 * drawn through the StudySubject* and StudyLog* helpers, keyed by id, and StudyLogItem draws a
 * single log row.
 */
package com.example.ui.screens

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
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.AppSummaryResponse
import com.example.model.StudyLogEntry
import com.example.model.SubjectItem
import com.example.model.SubjectType
import com.example.ui.components.NeonCard
import com.example.ui.faDuration
import com.example.ui.theme.StudentTheme

/**
 * The STUDY tab: this week's study time against the weekly goal, the subjects (a tap opens the
 * subject's detail) and the recent study logs. The add button opens the manual study sheet with
 * no subject chosen yet.
 */
@Composable
fun StudyScreen(
    subjects: List<SubjectItem>,
    studyLogs: List<StudyLogEntry>,
    onAddStudy: (SubjectType?) -> Unit,
    onSelectSubject: (String) -> Unit,
    appSummary: AppSummaryResponse?,
    weeklyGoalMinutes: Int?,
    modifier: Modifier = Modifier
) {
    val c = StudentTheme.colors
    // Null while no summary is available. Every figure read from it below then falls back to null,
    // or to 0 for the bar.
    val stats = appSummary?.getStats()

    LazyColumn(
        modifier = modifier.fillMaxSize().background(c.background).testTag("study_screen"),
        contentPadding = PaddingValues(start = 20.dp, top = 16.dp, end = 20.dp, bottom = 100.dp)
    ) {
        item(key = "header") {
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text(
                    "مطالعه",
                    modifier = Modifier.weight(1f),
                    color = c.textPrimary,
                    style = MaterialTheme.typography.headlineSmall,
                    fontWeight = FontWeight.Bold
                )
                // Passes null so the sheet opens with no subject picked. The subject screen passes
                // its own type instead.
                Button(
                    onClick = { onAddStudy(null) },
                    modifier = Modifier.testTag("study_add_button"),
                    shape = RoundedCornerShape(14.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = c.primaryAccent)
                ) {
                    Icon(Icons.Filled.Add, null, modifier = Modifier.size(18.dp))
                    Spacer(Modifier.width(4.dp))
                    Text("ثبت مطالعه", fontWeight = FontWeight.Bold)
                }
            }
            Spacer(Modifier.height(16.dp))
        }

        item(key = "weekly") {
            // Null when there is no summary or no week figure; the text below still formats it.
            val weekMinutes = stats?.weekMinutes
            NeonCard(color = c.primaryAccent, modifier = Modifier.testTag("study_weekly_card")) {
                Column(Modifier.fillMaxWidth()) {
                    SectionTitle("پیشرفت این هفته")
                    Spacer(Modifier.height(6.dp))
                    // With a goal, the line reads as the week's time "of" the goal, both as
                    // durations. Without a goal, only the week's duration is shown.
                    Text(
                        if (weeklyGoalMinutes != null) "${faDuration(weekMinutes)} از ${faDuration(weeklyGoalMinutes)}" else faDuration(weekMinutes),
                        color = c.textPrimary,
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.Bold
                    )
                    // The bar needs a positive goal to divide by, so a goal of 0 or null shows the
                    // hint line instead; a goal of 0 still appears in the text above. With 300 of
                    // 600 minutes the bar is 0.5 full. A null week counts as 0, and time past the
                    // goal is clamped to a full bar.
                    if (weeklyGoalMinutes != null && weeklyGoalMinutes > 0) {
                        Spacer(Modifier.height(8.dp))
                        LinearProgressIndicator(
                            progress = { ((weekMinutes ?: 0).toFloat() / weeklyGoalMinutes).coerceIn(0f, 1f) },
                            modifier = Modifier.fillMaxWidth().height(6.dp).clip(RoundedCornerShape(3.dp)),
                            color = c.primaryAccent,
                            trackColor = c.surfaceVariant
                        )
                    } else {
                        Text("هدف هفتگی مطالعه هنوز تعیین نشده", color = c.textMuted, fontSize = 12.sp)
                    }
                    // The safe-call check also proves stats is non-null, so the next line reads
                    // stats.prevWeekMinutes directly. The whole line is omitted when there is no
                    // previous-week figure.
                    if (stats?.prevWeekMinutes != null) {
                        Spacer(Modifier.height(6.dp))
                        Text("هفته قبل: ${faDuration(stats.prevWeekMinutes)}", color = c.textSecondary, fontSize = 12.sp)
                    }
                }
            }
            Spacer(Modifier.height(20.dp))
            SectionTitle("دروس من", Modifier.padding(bottom = 10.dp))
        }

        // An empty subject list shows one prompt card in place of the rows.
        if (subjects.isEmpty()) {
            item(key = "subjects_empty") {
                EmptyCard("هنوز درسی ثبت نشده — اولین مطالعه‌ات را ثبت کن")
            }
        } else {
            // Each subject row is keyed by its id, so ids must be unique within subjects. The item
            // content is handed onSelectSubject along with the list.
            items(
                count = subjects.size,
                key = StudySubjectKey({ (it as SubjectItem).id }, subjects),
                contentType = StudySubjectContentType(StudySubjectNullItems, subjects),
                itemContent = StudySubjectItemContent(subjects, onSelectSubject)
            )
        }

        // The logs title is its own keyed item, so it appears whether the subjects section shows
        // rows or the empty card.
        item(key = "logs_title") {
            Spacer(Modifier.height(12.dp))
            SectionTitle("مطالعه‌های اخیر", Modifier.padding(bottom = 10.dp))
        }
        if (studyLogs.isEmpty()) {
            item(key = "logs_empty") { EmptyCard("هنوز مطالعه‌ای ثبت نشده") }
        } else {
            // Log rows are keyed by log id, which must be unique within studyLogs.
            items(
                count = studyLogs.size,
                key = StudyLogKey({ (it as StudyLogEntry).id }, studyLogs),
                contentType = StudyLogContentType(StudyLogNullItems, studyLogs),
                itemContent = StudyLogItemContent(studyLogs)
            )
        }
    }
}

/**
 * One study log: the subject's colour mark and title, the topic, the duration, the 1–5 rating as
 * stars, and when it was logged.
 */
@Composable
fun StudyLogItem(log: StudyLogEntry, modifier: Modifier = Modifier) {
    val c = StudentTheme.colors
    // The subject type's accent colours both the leading dot and the duration text.
    val accent = log.subjectType.accentColor
    // The row carries a test tag built from the log id.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(c.surfaceElevated)
            .border(1.dp, c.border, RoundedCornerShape(16.dp))
            .padding(14.dp)
            .testTag("study_log_${log.id}"),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(Modifier.size(10.dp).clip(RoundedCornerShape(5.dp)).background(accent))
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(log.subjectTitle, color = c.textPrimary, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
            Text(log.topic, color = c.textSecondary, fontSize = 12.sp, maxLines = 1, style = MaterialTheme.typography.bodySmall)
            Text("${log.dateLabel} · ${log.timeFormatted}", color = c.textMuted, fontSize = 11.sp, style = MaterialTheme.typography.labelSmall)
        }
        Column(horizontalAlignment = Alignment.End) {
            Text(faDuration(log.durationMinutes), color = accent, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelMedium)
            // The rating is clamped to 0..5 before both repeats, so the row always has five
            // symbols and repeat never gets a negative count. A rating of 3 gives three filled and
            // two empty stars, 7 gives five filled, and -1 gives five empty.
            Text(
                "★".repeat(log.productivityRating.coerceIn(0, 5)) + "☆".repeat(5 - log.productivityRating.coerceIn(0, 5)),
                color = c.warning,
                fontSize = 12.sp
            )
        }
    }
}
