/*
 * Builds the screen-time detail page as one LazyColumn fed by a single ScreenTimeData: a summary
 * card, an optional category card, an optional bar chart of recent days, and then the top apps.
 * The app rows go through the ScreenTimeDetailItem* helpers, and AppUsageRow draws one app's row.
 * The categories and recent-days sections are left out entirely when their lists are empty. The
 * apps section always shows its title and falls back to an EmptyCard. The screen keeps no state of
 * its own, and system back goes to onBack.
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
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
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
import com.example.model.AppUsageItem
import com.example.model.ScreenTimeData
import com.example.ui.components.NeonCard
import com.example.ui.faClock
import com.example.ui.faDayLabel
import com.example.ui.faDuration
import com.example.ui.faPercent
import com.example.ui.theme.StudentTheme

/**
 * Today's phone use from Usage Access: totals, categories, the last days as bars, and the top apps.
 */
@Composable
fun ScreenTimeDetailScreen(
    screenTime: ScreenTimeData,
    onBack: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Registered while this screen is in composition, so system back calls onBack instead of the
    // default back handling.
    BackHandler(onBack = onBack)
    val c = StudentTheme.colors
    // Null means there is no comparison figure, and the summary draws it as a dash.
    val diff = screenTime.diffYesterdayMinutes
    val apps = screenTime.topApps

    LazyColumn(
        modifier = modifier.fillMaxSize().background(c.background).testTag("screen_time_detail_screen"),
        contentPadding = PaddingValues(start = 20.dp, top = 16.dp, end = 20.dp, bottom = 100.dp)
    ) {
        item(key = "app_bar") { DetailAppBar("زمان استفاده از گوشی", "امروز", onBack) }
        item(key = "summary") {
            NeonCard(color = c.warning) {
                Column(Modifier.fillMaxWidth()) {
                    Text(faDuration(screenTime.totalMinutes), color = c.textPrimary, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
                    // The sign is written out here and faDuration gets only the magnitude: a diff
                    // of -15 becomes "−" followed by faDuration(15), and a diff of 0 becomes "+"
                    // followed by faDuration(0).
                    StatRow(
                        "نسبت به دیروز" to when {
                            diff == null -> "—"
                            diff >= 0 -> "+" + faDuration(diff)
                            else -> "−" + faDuration(-diff)
                        },
                        "میانگین هفته" to faDuration(screenTime.weeklyAverageMinutes)
                    )
                    StatRow("بدون گوشی" to faDuration(screenTime.phoneFreeMinutes), "ساعت اوج" to faClock(screenTime.peakHour))
                }
            }
            Spacer(Modifier.height(14.dp))
        }
        // The whole card, trailing spacer included, is dropped when there are no categories, so no
        // empty card is drawn.
        if (screenTime.categories.isNotEmpty()) {
            item(key = "categories") {
                NeonCard(color = c.primaryAccent) {
                    Column(Modifier.fillMaxWidth()) {
                        SectionTitle("دسته‌ها")
                        screenTime.categories.forEach { cat ->
                            Row(Modifier.fillMaxWidth().padding(top = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                                // A 10 dp box with 5 dp corners is a round swatch in the
                                // category's own colour.
                                Box(Modifier.size(10.dp).clip(RoundedCornerShape(5.dp)).background(cat.color))
                                Spacer(Modifier.width(8.dp))
                                Text(cat.name, color = c.textSecondary, modifier = Modifier.weight(1f), fontSize = 13.sp)
                                Text(faDuration(cat.minutes), color = c.textPrimary, fontWeight = FontWeight.Bold, fontSize = 13.sp)
                            }
                        }
                    }
                }
                Spacer(Modifier.height(14.dp))
            }
        }
        if (screenTime.weeklyDaysMinutes.isNotEmpty()) {
            item(key = "weekly") {
                // The tallest day sets the scale. coerceAtLeast(1) keeps the division below
                // defined when every day is 0 minutes. maxOf would throw on an empty list, which
                // the isNotEmpty check above rules out.
                val peak = screenTime.weeklyDaysMinutes.maxOf { it.second }.coerceAtLeast(1)
                NeonCard(color = c.secondaryAccent) {
                    Column(Modifier.fillMaxWidth()) {
                        SectionTitle("روزهای اخیر")
                        Row(
                            Modifier.fillMaxWidth().height(90.dp).padding(top = 10.dp),
                            horizontalArrangement = Arrangement.spacedBy(6.dp),
                            verticalAlignment = Alignment.Bottom
                        ) {
                            // Each bar's height is minutes divided by peak, with a floor of 4% of
                            // the row. For days of 30, 120 and 0 minutes with a peak of 120, the
                            // bars fill 0.25, 1.0 and 0.04, so a zero day still shows a stub.
                            screenTime.weeklyDaysMinutes.forEach { (_, minutes) ->
                                Box(
                                    Modifier.weight(1f)
                                        .fillMaxHeight((minutes.toFloat() / peak).coerceAtLeast(0.04f))
                                        .clip(RoundedCornerShape(topStart = 4.dp, topEnd = 4.dp))
                                        .background(c.secondaryAccent)
                                )
                            }
                        }
                        // The labels use the same weight and 6 dp spacing as the bars, so each day
                        // label lines up under its bar.
                        Row(Modifier.fillMaxWidth().padding(top = 4.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                            screenTime.weeklyDaysMinutes.forEach { (day, _) ->
                                Text(faDayLabel(day), Modifier.weight(1f), color = c.textMuted, fontSize = 9.sp, maxLines = 1)
                            }
                        }
                    }
                }
                Spacer(Modifier.height(14.dp))
            }
        }
        // The apps title is always emitted, even when the list below is empty.
        item(key = "apps_title") { SectionTitle("برنامه‌های پرکاربرد", Modifier.padding(bottom = 10.dp)) }
        if (apps.isEmpty()) {
            item(key = "apps_empty") { EmptyCard("داده‌ای از زمان استفاده ثبت نشده") }
        } else {
            // Adds one row per app. The key lambda turns an app into a "category/name" string, and
            // lazy list keys must be unique, so no two apps may share both category and name.
            items(
                count = apps.size,
                key = ScreenTimeDetailItemKey({ (it as AppUsageItem).let { a -> "${a.category}/${a.name}" } }, apps),
                contentType = ScreenTimeDetailItemContentType(ScreenTimeDetailNullItems, apps),
                itemContent = ScreenTimeDetailItemContent(apps)
            )
        }
    }
}

/** One app of the top-apps list: name, category, minutes and its share of today's total. */
@Composable
fun AppUsageRow(item: AppUsageItem, modifier: Modifier = Modifier) {
    val c = StudentTheme.colors
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(c.surfaceElevated)
            .border(1.dp, c.border, RoundedCornerShape(16.dp))
            .padding(14.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(item.name, color = c.textPrimary, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
                Text(item.category, color = c.textMuted, fontSize = 11.sp, maxLines = 1)
            }
            Column(horizontalAlignment = Alignment.End) {
                Text(faDuration(item.minutes), color = c.textPrimary, fontWeight = FontWeight.Bold, fontSize = 13.sp)
                // percentage is a fraction of today's total. For example, 0.375 is passed to
                // faPercent as 37.5, and it fills 37.5% of the bar below.
                Text(faPercent(item.percentage * 100.0), color = c.textSecondary, fontSize = 11.sp)
            }
        }
        Spacer(Modifier.height(8.dp))
        // The bar value is clamped to 0..1. A share above 1 fills the bar completely, while the
        // text above still shows the unclamped value.
        LinearProgressIndicator(
            progress = { item.percentage.coerceIn(0f, 1f) },
            modifier = Modifier.fillMaxWidth().height(5.dp).clip(RoundedCornerShape(3.dp)),
            color = c.warning,
            trackColor = c.surfaceVariant
        )
    }
}
