/*
 * Renders one day's recorded metrics as a scrolling list from a ready DayDetailData and a back
 * callback. DayDetailScreen formats each value with faDuration or faInt and hands it to the
 * private MetricCard, which draws every metric with the same tinted-icon layout. When the data
 * reports nothing recorded, a single empty-state card replaces all metric cards. The screen holds
 * no state of its own. Both the system back gesture and the toolbar button leave only through the
 * onBack callback.
 */
package com.example.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Bedtime
import androidx.compose.material.icons.filled.DirectionsRun
import androidx.compose.material.icons.filled.MenuBook
import androidx.compose.material.icons.filled.PhoneAndroid
import androidx.compose.material.icons.filled.Timer
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.faDuration
import com.example.ui.faInt
import com.example.ui.faJalaliDateLabel
import com.example.ui.theme.StudentTheme

@Composable
fun DayDetailScreen(
    data: DayDetailData,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Catches the system back press while this screen is composed and sends it to the same onBack
    // the toolbar button uses, so both exits behave the same way.
    BackHandler(enabled = true, onBack = onBack)
    // Theme palette read once here and captured by every item lambda below.
    val c = StudentTheme.colors

    // Each row is a separately keyed lazy item, so items that appear or vanish (the empty card,
    // sleep, steps) don't shift the identity of the others; the 100.dp bottom padding leaves room
    // below the last card.
    LazyColumn(
        modifier = modifier
            .fillMaxSize()
            .background(c.background)
            .testTag("day_detail_screen"),
        contentPadding = PaddingValues(start = 20.dp, top = 16.dp, end = 20.dp, bottom = 100.dp)
    ) {
        // The header is just the first list item, so it scrolls away with the content instead of
        // staying pinned.
        item(key = "app_bar") {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Clipping before background and border keeps both the fill and the outline inside
                // the same 12.dp rounded shape.
                IconButton(
                    onClick = onBack,
                    modifier = Modifier
                        .size(40.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(c.surfaceElevated)
                        .border(1.dp, c.border, RoundedCornerShape(12.dp))
                ) {
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                        contentDescription = "بازگشت",
                        tint = c.textPrimary,
                        modifier = Modifier.size(20.dp)
                    )
                }
                Spacer(Modifier.width(14.dp))
                Column {
                    Text(
                        "جزئیات روز",
                        color = c.textPrimary,
                        style = MaterialTheme.typography.titleLarge,
                        fontWeight = FontWeight.Bold
                    )
                    // Secondary line showing the selected day, formatted from data.ymd by
                    // faJalaliDateLabel.
                    Text(
                        faJalaliDateLabel(data.ymd),
                        color = c.textSecondary,
                        fontSize = 12.sp,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
            // The gap before the first card sits inside the header item, so it exists in both the
            // empty and the filled layout.
            Spacer(Modifier.height(20.dp))
        }

        // Exactly one branch is emitted: either the empty-state card or the metric cards, never
        // the message alongside metric values.
        if (!data.hasAnyData) {
            item(key = "empty") {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(22.dp))
                        .background(c.surfaceElevated)
                        .border(1.dp, c.border, RoundedCornerShape(22.dp))
                        .padding(horizontal = 20.dp, vertical = 42.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Box(
                            modifier = Modifier
                                .size(52.dp)
                                .clip(CircleShape)
                                .background(c.surfaceVariant),
                            contentAlignment = Alignment.Center
                        ) {
                            // Decorative icon with a null content description, since the text
                            // below carries the meaning.
                            Icon(
                                Icons.Filled.MenuBook,
                                null,
                                tint = c.textMuted,
                                modifier = Modifier.size(24.dp)
                            )
                        }
                        Spacer(Modifier.height(14.dp))
                        Text(
                            "برای این روز داده‌ای ثبت نشده",
                            color = c.textSecondary,
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.titleSmall
                        )
                        Spacer(Modifier.height(4.dp))
                        Text(
                            "یک روز دیگر را از تقویم انتخاب کن",
                            color = c.textMuted,
                            fontSize = 12.sp,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                }
            }
        } else {
            // Once any data exists, the focus, study and phone cards are always shown, even when
            // their minutes are zero, so faDuration decides how zero reads.
            item(key = "focus") {
                MetricCard(Icons.Filled.Timer, "تمرکز", faDuration(data.focusMinutes), c.focusPurple)
                Spacer(Modifier.height(12.dp))
            }
            item(key = "study") {
                // The session subtitle appears only for a positive count. With studySessions = 0
                // the subtitle is null and MetricCard drops the third line. With 3 it shows the
                // formatted 3 followed by the sessions word.
                MetricCard(
                    Icons.Filled.MenuBook,
                    "مطالعه",
                    faDuration(data.studyMinutes),
                    c.primaryAccent,
                    subtitle = if (data.studySessions > 0) "${faInt(data.studySessions)} جلسه" else null
                )
                Spacer(Modifier.height(12.dp))
            }
            item(key = "phone") {
                MetricCard(Icons.Filled.PhoneAndroid, "زمان استفاده از گوشی", faDuration(data.phoneMinutes), c.warning)
                Spacer(Modifier.height(12.dp))
            }
            // Sleep is optional: a null value drops the whole card rather than showing a zero
            // duration.
            if (data.sleepMinutes != null) {
                item(key = "sleep") {
                    MetricCard(Icons.Filled.Bedtime, "خواب", faDuration(data.sleepMinutes), c.secondaryAccent)
                    Spacer(Modifier.height(12.dp))
                }
            }
            // Steps have three cases: null hides the card, 0 shows a dash, and a positive count
            // such as 4200 is shown through faInt.
            if (data.steps != null) {
                item(key = "steps") {
                    MetricCard(
                        Icons.Filled.DirectionsRun,
                        "قدم‌ها",
                        if (data.steps > 0) faInt(data.steps) else "—",
                        c.success
                    )
                }
            }
        }
    }
}

/**
 * Draws one metric as a rounded card, with a tinted icon tile on the leading side and a label,
 * bold value and optional subtitle stacked beside it. Callers pass already formatted strings; the
 * card does no formatting itself and reads only its border and text colors from the theme.
 */
@Composable
private fun MetricCard(
    icon: ImageVector,
    label: String,
    value: String,
    color: Color,
    subtitle: String? = null,
) {
    val c = StudentTheme.colors
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(20.dp))
            .background(c.surfaceElevated)
            .border(1.dp, c.border, RoundedCornerShape(20.dp))
            .padding(16.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The tile uses the metric's color at 12% alpha behind the icon drawn in the full
            // color, so one color value gives each metric a matching light tint.
            Box(
                modifier = Modifier
                    .size(42.dp)
                    .clip(RoundedCornerShape(14.dp))
                    .background(color.copy(alpha = 0.12f)),
                contentAlignment = Alignment.Center
            ) {
                Icon(icon, null, tint = color, modifier = Modifier.size(22.dp))
            }
            Spacer(Modifier.width(14.dp))
            // weight(1f) gives the text column all the width left after the 42.dp tile and 14.dp
            // spacer, so long labels wrap instead of pushing past the card.
            Column(Modifier.weight(1f), Arrangement.Top, Alignment.Start) {
                Text(label, color = c.textSecondary, style = MaterialTheme.typography.bodyMedium)
                Text(
                    value,
                    color = c.textPrimary,
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.Bold
                )
                // Without a subtitle the column holds only two lines, so such cards come out
                // shorter than the study card when it has sessions.
                if (subtitle != null) {
                    Text(subtitle, color = c.textMuted, fontSize = 11.sp, style = MaterialTheme.typography.labelSmall)
                }
            }
        }
    }
}
