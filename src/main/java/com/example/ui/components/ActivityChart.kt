/*
 * Draws a rounded, bordered card with a header, one vertical bar for each entry of hourlyActivity,
 * and a fixed row of time labels underneath. Each entry acts as a ratio that picks the bar's color
 * tier and sets its height inside a 65dp row. Colors come from StudentTheme.colors and text styles
 * from MaterialTheme.typography.
 */
package com.example.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material3.Icon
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
import com.example.ui.theme.StudentTheme

/**
 * The list size is not checked, so the chart draws exactly as many bars as there are entries. An
 * empty list leaves the 65dp bar row blank, while the header and time labels still show.
 */
@Composable
fun ActivityChart(
    hourlyActivity: List<Float>,
    modifier: Modifier = Modifier
) {
    val colors = StudentTheme.colors

    // Clipping comes before the background so the fill follows the 22dp rounded shape, and the
    // border uses the same shape. Padding comes last, so the content sits 20dp inside the border.
    // The test tag lets UI tests find the card.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(22.dp))
            .background(colors.surfaceElevated)
            .border(1.dp, colors.border, RoundedCornerShape(22.dp))
            .padding(20.dp)
            .testTag("activity_chart_card")
    ) {
        Column {
            // Header row of the activity card
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Box(
                        modifier = Modifier
                            .size(28.dp)
                            .clip(RoundedCornerShape(8.dp))
                            .background(colors.primaryAccent.copy(alpha = 0.12f)),
                        contentAlignment = Alignment.Center
                    ) {
                        // A null contentDescription leaves this decorative icon out of
                        // accessibility announcements, because the title text next to it already
                        // carries the meaning.
                        Icon(
                            imageVector = Icons.Filled.Schedule,
                            contentDescription = null,
                            modifier = Modifier.size(16.dp),
                            tint = colors.primaryAccent
                        )
                    }
                    Spacer(Modifier.width(8.dp))
                    Text(
                        text = "فعالیت و تمرکز امروز",
                        color = colors.textPrimary,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.titleMedium
                    )
                }
                Text(
                    text = "۲۴ ساعته (۰ تا ۲۴)",
                    color = colors.textMuted,
                    fontSize = 11.sp,
                    style = MaterialTheme.typography.labelSmall
                )
            }

            Spacer(Modifier.height(16.dp))

            // Visual rendering of the hourly bars
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(65.dp),
                horizontalArrangement = Arrangement.spacedBy(3.dp),
                verticalAlignment = Alignment.Bottom
            ) {
                // Entries are laid out in list order. Under a right-to-left layout direction, Row
                // mirrors the order, so the first entry appears at the right edge.
                hourlyActivity.forEach { ratio ->
                    // Bar color based on activity density
                    val barColor = when {
                        // The checks run from the highest threshold down, so the first match wins.
                        // For example, 0.8 gets the full accent, 0.5 gets the accent at half
                        // alpha, and 0.2 or any negative value gets surfaceVariant.
                        ratio >= 0.75f -> colors.primaryAccent
                        ratio >= 0.35f -> colors.primaryAccent.copy(alpha = 0.5f)
                        else -> colors.surfaceVariant
                    }
                    // A ratio of 1 gives 60dp, which fits inside the 65dp row, and 0.5 gives 30dp.
                    // The floor keeps quiet hours visible, so 0.05 would give 3dp but is raised to
                    // 6dp.
                    val barHeight = (ratio * 60f).coerceAtLeast(6f).dp

                    // Weight 1 splits the width left after the 3dp gaps equally among all bars.
                    // Because the row aligns to the bottom, bars grow upward, which is why only
                    // the top corners are rounded.
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .height(barHeight)
                            .clip(RoundedCornerShape(topStart = 3.dp, topEnd = 3.dp))
                            .background(barColor)
                    )
                }
            }

            Spacer(Modifier.height(8.dp))

            // Milestone times
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // These five fixed labels are spread edge to edge by SpaceBetween. They do not
                // depend on how many entries hourlyActivity holds.
                Text("۰۰:۰۰", color = colors.textMuted, fontSize = 9.sp, style = MaterialTheme.typography.labelSmall)
                Text("۰۶:۰۰", color = colors.textMuted, fontSize = 9.sp, style = MaterialTheme.typography.labelSmall)
                Text("۱۲:۰۰", color = colors.textMuted, fontSize = 9.sp, style = MaterialTheme.typography.labelSmall)
                Text("۱۸:۰۰", color = colors.textMuted, fontSize = 9.sp, style = MaterialTheme.typography.labelSmall)
                Text("۲۴:۰۰", color = colors.textMuted, fontSize = 9.sp, style = MaterialTheme.typography.labelSmall)
            }
        }
    }
}
