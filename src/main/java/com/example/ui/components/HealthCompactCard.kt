/*
 * Renders a tappable card that summarizes sleep, steps and heart rate from a HealthData value,
 * with a layout chosen by the connected flag. When connected, real values are formatted through
 * faInt into three MiniMetric tiles and an animated steps bar. Otherwise the same three tiles show
 * fixed literal values under blur and reduced alpha, followed by a prompt in the danger color. The
 * only state is the steps fraction, which animateFloatAsState keeps across recompositions. The
 * whole card sends every tap to onClick in both modes, so the caller decides what a tap does.
 */
package com.example.ui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.filled.Bedtime
import androidx.compose.material.icons.filled.DirectionsRun
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.Watch
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.model.HealthData
import com.example.ui.faInt
import com.example.ui.theme.StudentColors
import com.example.ui.theme.StudentTheme

/** Compact health summary card; shows blurred placeholder metrics until connected. */
@Composable
fun HealthCompactCard(
    health: HealthData,
    connected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The palette is read once here so the header, the tiles and the bar all draw from the same
    // theme colors.
    val colors = StudentTheme.colors
    // Hours and minutes are merged into one total so the display below can renormalize them; for
    // example 7 hours and 82 minutes gives 502, which is shown as 8 hours and 22 minutes.
    val totalSleepMinutes = health.sleepHours * 60 + health.sleepMinutes
    // The target is steps divided by goal, clamped to 0..1. For example 6000 of 8000 gives 0.75,
    // and 12000 of 8000 gives 1, so the bar never overflows its track. The goal > 0 check avoids
    // dividing by zero. Whenever the target changes, the value eases toward it over 800 ms.
    val stepsProgress by animateFloatAsState(
        targetValue = if (connected && health.stepsGoal > 0) {
            (health.steps.toFloat() / health.stepsGoal.toFloat()).coerceIn(0f, 1f)
        } else {
            // A disconnected card targets 0, so after the card connects the bar grows from empty
            // up to the real fraction.
            0f
        },
        animationSpec = tween(durationMillis = 800),
        label = "stepsProgress",
    )
    // Modifier order matters here. Clip comes before background so the fill is rounded, and
    // clickable comes before padding so the padded edge also takes taps. When disconnected, the
    // border switches to a semi-transparent danger color.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(20.dp))
            .background(colors.surfaceElevated)
            .border(
                width = 1.dp,
                color = if (connected) colors.border else colors.danger.copy(alpha = 0.45f),
                shape = RoundedCornerShape(20.dp),
            )
            .clickable { onClick() }
            .padding(16.dp)
            .testTag("health_compact_card"),
    ) {
        Column {
            // Header Section
            androidx.compose.foundation.layout.Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // SpaceBetween in the enclosing row pushes this title group and the action group
                // to opposite ends.
                androidx.compose.foundation.layout.Row(verticalAlignment = Alignment.CenterVertically) {
                    // The badge tints its background with the success color at 12% alpha behind a
                    // 14 dp icon in the same color.
                    Box(
                        modifier = Modifier
                            .size(26.dp)
                            .clip(RoundedCornerShape(8.dp))
                            .background(colors.success.copy(alpha = 0.12f)),
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(
                            Icons.Filled.Watch,
                            contentDescription = null,
                            modifier = Modifier.size(14.dp),
                            tint = colors.success,
                        )
                    }
                    Spacer(Modifier.width(8.dp))
                    Text(
                        "سلامتی و انرژی",
                        style = MaterialTheme.typography.titleSmall,
                        fontWeight = FontWeight.Bold,
                        color = colors.textPrimary,
                    )
                }
                // The action text and the arrow switch wording and color together with connected.
                // The arrow is an AutoMirrored icon, so it flips direction under a right-to-left
                // layout.
                androidx.compose.foundation.layout.Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        if (connected) "جزئیات" else "اتصال",
                        style = MaterialTheme.typography.labelSmall,
                        color = if (connected) colors.primaryAccent else colors.danger,
                        fontSize = 11.sp,
                    )
                    Icon(
                        Icons.AutoMirrored.Filled.KeyboardArrowLeft,
                        contentDescription = null,
                        modifier = Modifier.size(14.dp),
                        tint = if (connected) colors.primaryAccent else colors.danger,
                    )
                }
            }

            Spacer(Modifier.height(12.dp))

            // Both branches build three tiles with the same icons, labels and colors, so switching
            // modes changes the values but not the arrangement.
            if (connected) {
                // Metrics row
                androidx.compose.foundation.layout.Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Each tile has weight 1f, so the three tiles share the width equally after
                    // the 8 dp gaps.
                    MiniMetric(
                        icon = Icons.Filled.Bedtime,
                        label = "خواب",
                        value = if (totalSleepMinutes > 0) {
                            val hours = totalSleepMinutes / 60
                            val minutes = totalSleepMinutes % 60
                            if (hours > 0) {
                                "${faInt(hours)} ساعت ${faInt(minutes)} دقیقه"
                            } else {
                                "${faInt(minutes)} دقیقه"
                            }
                        } else {
                            "—"
                        },
                        color = colors.focusPurple,
                        modifier = Modifier.weight(1f),
                    )
                    // Steps and heart rate show an em dash unless they are positive, so a zero
                    // reading is displayed as no data rather than as 0.
                    MiniMetric(
                        icon = Icons.Filled.DirectionsRun,
                        label = "قدم",
                        value = if (health.steps > 0) faInt(health.steps) else "—",
                        color = colors.primaryAccent,
                        modifier = Modifier.weight(1f),
                    )
                    MiniMetric(
                        icon = Icons.Filled.FavoriteBorder,
                        label = "ضربان",
                        value = if (health.heartRateBpm > 0) faInt(health.heartRateBpm) else "—",
                        color = colors.danger,
                        modifier = Modifier.weight(1f),
                    )
                }

                Spacer(Modifier.height(12.dp))

                androidx.compose.foundation.layout.Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The track takes all the width left over beside the goal text. The inner box
                    // then fills stepsProgress of that width, so 0.75 colors three quarters of the
                    // track.
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .height(5.dp)
                            .clip(RoundedCornerShape(3.dp))
                            .background(colors.surfaceVariant),
                    ) {
                        Box(
                            modifier = Modifier
                                .fillMaxWidth(stepsProgress)
                                .fillMaxHeight()
                                .clip(RoundedCornerShape(3.dp))
                                .background(colors.success),
                        )
                    }
                    Spacer(Modifier.width(8.dp))
                    // The prefix changes depending on whether any steps are recorded, while the
                    // goal number is formatted through faInt in both cases.
                    Text(
                        if (health.steps > 0) {
                            "از ${faInt(health.stepsGoal)}"
                        } else {
                            "هدف ${faInt(health.stepsGoal)}"
                        },
                        style = MaterialTheme.typography.labelSmall,
                        color = colors.textMuted,
                        fontSize = 10.sp,
                    )
                }
            } else {
                // Blurred placeholder metrics
                androidx.compose.foundation.layout.Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .blur(5.dp)
                        .alpha(0.35f),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // The blur and alpha are set on the parent row, so they cover all three tiles
                    // at once. Modifier.blur takes effect only on Android 12 and later, so on
                    // older devices only the 0.35 alpha dims these values.
                    MiniMetric(
                        icon = Icons.Filled.Bedtime,
                        label = "خواب",
                        value = "۷ ساعت ۲۲ دقیقه",
                        color = colors.focusPurple,
                        modifier = Modifier.weight(1f),
                    )
                    MiniMetric(
                        icon = Icons.Filled.DirectionsRun,
                        label = "قدم",
                        value = "۶۵۴۳",
                        color = colors.primaryAccent,
                        modifier = Modifier.weight(1f),
                    )
                    MiniMetric(
                        icon = Icons.Filled.FavoriteBorder,
                        label = "ضربان",
                        value = "۷۲",
                        color = colors.danger,
                        modifier = Modifier.weight(1f),
                    )
                }
                // The prompt spans the full width and is centered below the blurred row, in the
                // same danger color as the border and the action label.
                Spacer(Modifier.height(12.dp))
                // Require connecting prompt
                Text(
                    text = "نیازمند دسترسی به Samsung Health",
                    modifier = Modifier.fillMaxWidth(),
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.titleSmall,
                    color = colors.danger,
                    fontWeight = FontWeight.Bold,
                    fontSize = 12.sp,
                )
            }
        }
    }
}

/**
 * Draws one rounded tile: a tinted icon beside a column with the bold value above a muted label.
 * The caller's modifier comes first in the chain, so a weight passed in sizes the tile before the
 * clip, background and padding apply.
 */
@Composable
private fun MiniMetric(
    icon: ImageVector,
    label: String,
    value: String,
    color: Color,
    modifier: Modifier = Modifier,
) {
    val colors = StudentTheme.colors
    androidx.compose.foundation.layout.Row(
        modifier = modifier
            .clip(RoundedCornerShape(12.dp))
            .background(colors.surfaceVariant.copy(alpha = 0.6f))
            .padding(horizontal = 10.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(14.dp),
            tint = color,
        )
        // A 6 dp gap separates the icon from the text column.
        Spacer(Modifier.width(6.dp))
        Column {
            // maxLines = 1 with the default overflow cuts off a value too long for the tile
            // instead of wrapping it, which keeps tiles of equal weight at the same height.
            Text(
                value,
                fontSize = 12.sp,
                style = MaterialTheme.typography.labelLarge,
                color = colors.textPrimary,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
            )
            // The label has no line limit, so a long label can wrap and make its tile taller than
            // its neighbors.
            Text(
                label,
                fontSize = 10.sp,
                style = MaterialTheme.typography.labelSmall,
                color = colors.textMuted,
            )
        }
    }
}
