/*
 * Renders a scrollable screen that ranks every subject by today's study time, with a header, then
 * either an empty-state card or one card per subject. StudyOverviewScreen sorts the list, sums
 * today's minutes, and finds the largest single value for today. It passes each subject to
 * SubjectRankedRow with that maximum, so every progress bar is scaled against the leading subject.
 * The app-bar back button and the system back gesture both call the same onBack. Favorites are
 * matched by exact title.
 */
package com.example.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.MenuBook
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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
import com.example.model.SubjectItem
import com.example.ui.faDuration
import com.example.ui.faInt
import com.example.ui.theme.StudentTheme

/**
 * Full study time breakdown screen.
 * Shows every subject ranked by today's study time with accent bars.
 */
@Composable
fun StudyOverviewScreen(
    subjects: List<SubjectItem>,
    favoriteTitles: List<String>,
    onBack: () -> Unit,
    modifier: Modifier = Modifier
) {
    // While this screen is composed, the system back gesture is intercepted and routed to onBack,
    // so it behaves the same as the app-bar button.
    BackHandler(onBack = onBack)
    val colors = StudentTheme.colors

    // Subjects are ordered by today's minutes, most first, with ties broken by this week's
    // minutes, also descending. For example, A(30 today, 100 week), B(30, 200) and C(0, 500) come
    // out as B, A, C. The sort is stable, so fully equal pairs keep their input order.
    val sorted = subjects
        .sortedWith(compareByDescending<SubjectItem> { it.minutesToday }.thenByDescending { it.minutesThisWeek })
    // This total is taken over all subjects and is 0 for an empty list. A total of 0 selects the
    // generic subtitle below instead of the summary.
    val totalMinutes = subjects.sumOf { it.minutesToday }

    LazyColumn(
        modifier = modifier
            .fillMaxSize()
            .background(colors.background)
            .testTag("study_overview_screen"),
        contentPadding = PaddingValues(start = 20.dp, top = 16.dp, end = 20.dp, bottom = 100.dp)
    ) {
        // ── App-bar ───────────────────────────────────────────────────────
        item(key = "app_bar") {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                IconButton(
                    onClick = onBack,
                    enabled = true,
                    modifier = Modifier
                        .size(40.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(colors.surfaceElevated)
                        .border(1.dp, colors.border, RoundedCornerShape(12.dp))
                ) {
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                        contentDescription = "بازگشت",
                        modifier = Modifier.size(20.dp),
                        tint = colors.textPrimary
                    )
                }
                Spacer(Modifier.width(14.dp))
                Column {
                    Text(
                        text = "مطالعه",
                        color = colors.textPrimary,
                        style = MaterialTheme.typography.titleLarge,
                        fontWeight = FontWeight.Bold
                    )
                    // When any minutes exist today, the subtitle combines the total, formatted
                    // with faDuration, and the number of subjects with nonzero minutes today,
                    // formatted with faInt. For example, today's minutes of 30, 0 and 15 give a
                    // total of 45 spread over 2 subjects.
                    Text(
                        text = if (totalMinutes > 0) {
                            "امروز ${faDuration(totalMinutes)} در ${faInt(sorted.count { it.minutesToday > 0 })} درس"
                        } else {
                            "جزئیات دروس و ساعت مطالعه"
                        },
                        color = colors.textSecondary,
                        fontSize = 12.sp,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
            Spacer(Modifier.height(18.dp))
        }

        // ── Subject list ──────────────────────────────────────────────────
        if (sorted.isEmpty()) {
            // An empty list shows only this placeholder card, with no rows. The "empty" key keeps
            // it distinct from the "app_bar" item.
            item(key = "empty") {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(22.dp))
                        .background(colors.surfaceElevated)
                        .border(1.dp, colors.border, RoundedCornerShape(22.dp))
                        .padding(horizontal = 20.dp, vertical = 48.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Icon(
                            imageVector = Icons.Filled.MenuBook,
                            contentDescription = null,
                            modifier = Modifier.size(32.dp),
                            tint = colors.textMuted
                        )
                        Spacer(Modifier.height(12.dp))
                        Text(
                            text = "هنوز درسی ثبت نشده",
                            color = colors.textSecondary,
                            style = MaterialTheme.typography.titleSmall,
                            fontWeight = FontWeight.Bold
                        )
                        Spacer(Modifier.height(4.dp))
                        Text(
                            text = "از دکمه‌ی «مطالعه» در نوار پایین شروع کن",
                            color = colors.textMuted,
                            style = MaterialTheme.typography.bodySmall,
                            fontSize = 12.sp
                        )
                    }
                }
            }
        } else {
            // Rows are keyed by subject id, so ids must be unique within the list. LazyColumn
            // throws on duplicate keys. Stable keys also let item state follow a subject when the
            // ranking changes.
            items(sorted, key = { it.id }) { subject ->
                val maxMinutesToday = sorted.maxOfOrNull { it.minutesToday } ?: 0
                // coerceAtLeast(1) keeps the divisor in the row's bar fraction nonzero when every
                // subject has 0 minutes today, so all bars render empty. Any subject whose title
                // appears in favoriteTitles gets the badge, including several subjects that share
                // that title.
                SubjectRankedRow(
                    subject = subject,
                    isFavorite = subject.title in favoriteTitles,
                    maxMinutes = maxMinutesToday.coerceAtLeast(1)
                )
            }
        }
    }
}

/**
 * Draws one subject card from left to right: a tinted initial badge, the title with an optional
 * favorite tag, a thin progress bar, a weekly summary line, and today's time aligned to the end.
 * maxMinutes is expected to be at least 1, which the caller guarantees.
 */
@Composable
private fun SubjectRankedRow(
    subject: SubjectItem,
    isFavorite: Boolean,
    maxMinutes: Int
) {
    val colors = StudentTheme.colors
    // The accent from the subject's type tints the badge background, colors the initial letter,
    // and fills the progress bar, so all three always match.
    val accent = subject.type.accentColor

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 10.dp)
            .clip(RoundedCornerShape(18.dp))
            .background(colors.surfaceElevated)
            .border(1.dp, colors.border, RoundedCornerShape(18.dp))
            .padding(14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Type-colored initial badge
        Box(
            modifier = Modifier
                .size(38.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(accent.copy(alpha = 0.14f)),
            contentAlignment = Alignment.Center
        ) {
            // take(1) yields at most the first UTF-16 character of the title. An empty title
            // produces an empty badge rather than an error.
            Text(
                text = subject.title.take(1),
                color = accent,
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.Black
            )
        }
        Spacer(Modifier.width(12.dp))

        // Name + progress bar
        Column(modifier = Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = subject.title,
                    color = colors.textPrimary,
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.Bold
                )
                if (isFavorite) {
                    Spacer(Modifier.width(6.dp))
                    // The tag is drawn only for favorites. Its leading spacer sits inside the same
                    // branch, so non-favorite titles get no extra gap.
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(6.dp))
                            .background(colors.success.copy(alpha = 0.12f))
                            .padding(horizontal = 6.dp, vertical = 1.dp)
                    ) {
                        Text(
                            text = "مورد علاقه",
                            color = colors.success,
                            style = MaterialTheme.typography.labelSmall,
                            fontSize = 9.sp
                        )
                    }
                }
            }
            Spacer(Modifier.height(3.dp))
            // Mini progress bar
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(4.dp)
                    .clip(RoundedCornerShape(2.dp))
                    .background(colors.surfaceVariant)
            ) {
                // The fill fraction is minutesToday divided by maxMinutes, clamped to the range 0
                // to 1. With a maximum of 90, a subject at 45 fills half the bar and the leader
                // fills all of it. The clamp also keeps negative or over-maximum values inside the
                // track.
                Box(
                    modifier = Modifier
                        .fillMaxWidth(
                            (subject.minutesToday.toFloat() / maxMinutes).coerceIn(0f, 1f)
                        )
                        .fillMaxHeight()
                        .clip(RoundedCornerShape(2.dp))
                        .background(accent)
                )
            }
            Spacer(Modifier.height(3.dp))
            // The weekly portion shows a dash when minutesThisWeek is 0 or below. The session
            // count is always shown, even when it is zero.
            Text(
                text = "این هفته: ${if (subject.minutesThisWeek > 0) faDuration(subject.minutesThisWeek) else "—"} • ${faInt(subject.totalSessions)} جلسه",
                color = colors.textMuted,
                style = MaterialTheme.typography.labelSmall,
                fontSize = 10.sp
            )
        }

        // Today time
        Column(horizontalAlignment = Alignment.End) {
            // A value of 0 or below shows a dash instead of being passed to faDuration, which
            // matches the weekly line above.
            Text(
                text = if (subject.minutesToday > 0) faDuration(subject.minutesToday) else "—",
                color = colors.textPrimary,
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.Bold
            )
            Text(
                text = "امروز",
                color = colors.textMuted,
                style = MaterialTheme.typography.labelSmall,
                fontSize = 10.sp
            )
        }
    }
}
