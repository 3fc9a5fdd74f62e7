/*
 * Shows one subject: an app bar with an add button, a card of its time figures against its weekly
 * target, and then that subject's study logs. The logs are picked from the full list by matching
 * the subject's title, on every recomposition. They are drawn through the SubjectDetailItem*
 * helpers, keyed by log id. System back goes to onBack, and the app bar receives the same onBack.
 */
package com.example.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.model.StudyLogEntry
import com.example.model.SubjectItem
import com.example.model.SubjectType
import com.example.ui.components.NeonCard
import com.example.ui.faDuration
import com.example.ui.faInt
import com.example.ui.theme.StudentTheme

/**
 * One subject's figures and its study logs. Logs belong to the subject by title, the name the view
 * model records them under. The add button opens the manual study sheet on this subject's type.
 */
@Composable
fun SubjectDetailScreen(
    subject: SubjectItem,
    studyLogs: List<StudyLogEntry>,
    onBack: () -> Unit,
    onAddStudy: (SubjectType) -> Unit,
    modifier: Modifier = Modifier
) {
    BackHandler(onBack = onBack)
    val c = StudentTheme.colors
    val accent = subject.type.accentColor
    // Matching is by exact title equality, so a log recorded under a different title string is not
    // listed here.
    val logs = studyLogs.filter { it.subjectTitle == subject.title }

    LazyColumn(
        modifier = modifier.fillMaxSize().background(c.background).testTag("subject_detail_screen"),
        contentPadding = PaddingValues(start = 20.dp, top = 16.dp, end = 20.dp, bottom = 100.dp)
    ) {
        item(key = "app_bar") {
            // The type's title is passed as the subtitle only when it differs from the subject's
            // title. When they are equal, null is passed so the same name is not shown twice.
            DetailAppBar(subject.title, subject.type.title.takeIf { it != subject.title }, onBack) {
                // Opens the manual study sheet preset to this subject's type, as the class comment
                // describes.
                IconButton(onClick = { onAddStudy(subject.type) }, modifier = Modifier.testTag("subject_add_button")) {
                    Icon(Icons.Filled.Add, "ثبت مطالعه", tint = accent)
                }
            }
        }
        item(key = "figures") {
            NeonCard(color = accent) {
                Column(Modifier.fillMaxWidth()) {
                    SectionTitle("این هفته: ${faDuration(subject.minutesThisWeek)} از ${faDuration(subject.targetMinutesWeek)}")
                    // The bar is drawn only for a positive target, so the division never uses
                    // zero. 90 of 120 minutes fills 0.75, and time past the target stays at a full
                    // bar; the heading above still shows both figures.
                    if (subject.targetMinutesWeek > 0) {
                        Spacer(Modifier.height(8.dp))
                        LinearProgressIndicator(
                            progress = { (subject.minutesThisWeek.toFloat() / subject.targetMinutesWeek).coerceIn(0f, 1f) },
                            modifier = Modifier.fillMaxWidth().height(6.dp).clip(RoundedCornerShape(3.dp)),
                            color = accent,
                            trackColor = c.surfaceVariant
                        )
                    }
                    StatRow("امروز" to faDuration(subject.minutesToday), "این ماه" to faDuration(subject.minutesThisMonth))
                    StatRow(
                        "جلسات" to faInt(subject.totalSessions),
                        "میانگین جلسه" to faDuration(subject.averageSessionMinutes),
                        "طولانی‌ترین" to faDuration(subject.longestSessionMinutes)
                    )
                    if (subject.recentTopics.isNotEmpty()) {
                        Spacer(Modifier.height(10.dp))
                        Text("مباحث اخیر: " + subject.recentTopics.joinToString(" • "), color = c.textSecondary, fontSize = 12.sp)
                    }
                }
            }
            Spacer(Modifier.height(20.dp))
            SectionTitle("جلسات مطالعه", Modifier.padding(bottom = 10.dp))
        }
        // When no log matches, a single empty card replaces the list.
        if (logs.isEmpty()) {
            item(key = "logs_empty") { EmptyCard("برای این درس مطالعه‌ای ثبت نشده") }
        } else {
            items(
                count = logs.size,
                key = SubjectDetailItemKey({ (it as StudyLogEntry).id }, logs),
                contentType = SubjectDetailItemContentType(SubjectDetailNullItems, logs),
                itemContent = SubjectDetailItemContent(logs)
            )
        }
    }
}
