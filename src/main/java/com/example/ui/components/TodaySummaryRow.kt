/*
 * Shows a row of three equal-width tappable tiles for today's focus, study and phone minutes.
 * TodaySummaryRow gives each count its own theme colour, callback and test tag, then hands it to
 * SummaryTile. SummaryTile formats the duration, draws the icon, value and label, and animates a
 * progress bar. The tiles share no state, and each bar measures its minutes against a fixed
 * 240-minute target.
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MenuBook
import androidx.compose.material.icons.filled.PhoneAndroid
import androidx.compose.material.icons.filled.Timer
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.faInt
import com.example.ui.theme.StudentTheme

/**
 * Three compact tiles summarising TODAY: focus time · study time · phone usage.
 * Each tile shows icon + value + label, with a tinted background and a
 * progress bar toward a daily target.
 */
@Composable
fun TodaySummaryRow(
    focusMinutes: Int,
    studyMinutes: Int,
    phoneMinutes: Int,
    onOpenFocus: () -> Unit,
    onOpenStudy: () -> Unit,
    onOpenPhone: () -> Unit,
    modifier: Modifier = Modifier
) {
    val colors = StudentTheme.colors

    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top
    ) {
        // weight(1f) on every tile splits the row width evenly after the two 10 dp gaps. Each test
        // tag gives UI tests a stable handle for one tile.
        SummaryTile(
            icon = Icons.Filled.Timer,
            label = "تمرکز",
            minutes = focusMinutes,
            color = colors.focusPurple,
            onClick = onOpenFocus,
            modifier = Modifier
                .weight(1f)
                .testTag("tile_focus")
        )

        SummaryTile(
            icon = Icons.Filled.MenuBook,
            label = "مطالعه",
            minutes = studyMinutes,
            color = colors.primaryAccent,
            onClick = onOpenStudy,
            modifier = Modifier
                .weight(1f)
                .testTag("tile_study")
        )

        SummaryTile(
            icon = Icons.Filled.PhoneAndroid,
            label = "گوشی",
            minutes = phoneMinutes,
            color = colors.warning,
            onClick = onOpenPhone,
            modifier = Modifier
                .weight(1f)
                .testTag("tile_phone")
        )
    }
}

/**
 * The single color argument styles the whole tile at different alphas: the gradient top, the
 * border, the icon bubble, the bar track and the full-strength bar fill.
 */
@Composable
private fun SummaryTile(
    icon: ImageVector,
    label: String,
    minutes: Int,
    color: Color,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val colors = StudentTheme.colors
    val target = 240 // 4 h daily target for visual progress
    // Progress is minutes divided by 240, clamped to 0..1, and it animates over 700 ms whenever
    // minutes changes. For example, 90 minutes gives 0.375, 300 minutes gives 1, and a negative
    // count gives 0. Adding the tile label to the animation label keeps the three animations apart
    // in tooling.
    val progress by animateFloatAsState(
        targetValue = (minutes / target.toFloat()).coerceIn(0f, 1f),
        animationSpec = tween(durationMillis = 700),
        label = "tileProgress$label"
    )

    // The clip comes before the background and clickable, so the gradient and the press ripple
    // stay inside the rounded corners. The border repeats the same 18 dp shape. Padding is applied
    // last, so the whole tile, padding included, responds to taps.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(18.dp))
            .background(
                Brush.verticalGradient(
                    listOf(color.copy(alpha = 0.10f), colors.surfaceElevated)
                )
            )
            .border(1.dp, color.copy(alpha = 0.25f), RoundedCornerShape(18.dp))
            .clickable { onClick() }
            .padding(horizontal = 10.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Icon bubble
        Box(
            modifier = Modifier
                .size(30.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(color.copy(alpha = 0.14f)),
            contentAlignment = Alignment.Center
        ) {
            // The icon has no content description because the label text below it names the tile.
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = color
            )
        }

        Spacer(Modifier.height(8.dp))

        // Value
        val timeShort = if (minutes > 0) {
            // Total minutes split into whole hours and a remainder, each passed through faInt. For
            // example, 135 shows 2 hours and 15 minutes, 120 shows only the hours, and 45 shows
            // only the minutes. Zero or negative counts skip this branch and show a dash.
            val h = minutes / 60
            val m = minutes % 60
            when {
                h > 0 && m > 0 -> "${faInt(h)} ساعت ${faInt(m)} دقیقه"
                h > 0 -> "${faInt(h)} ساعت"
                else -> "${faInt(m)} دقیقه"
            }
        } else "—"

        // maxLines = 1 stops the value from wrapping onto a second line, so a long
        // hours-and-minutes string is cut off rather than growing the tile.
        Text(
            timeShort,
            color = colors.textPrimary,
            fontSize = 12.sp,
            fontWeight = FontWeight.Black,
            maxLines = 1,
            style = MaterialTheme.typography.labelLarge
        )

        Spacer(Modifier.height(2.dp))

        // Label
        Text(
            label,
            color = colors.textSecondary,
            fontSize = 11.sp,
            style = MaterialTheme.typography.labelSmall
        )

        Spacer(Modifier.height(8.dp))

        // Progress bar
        Box(
            modifier = Modifier
                .fillMaxWidth(0.8f)
                .height(4.dp)
                .clip(RoundedCornerShape(2.dp))
                .background(color.copy(alpha = 0.15f)),
            contentAlignment = Alignment.TopStart
        ) {
            // The inner box fills the progress fraction of the track, and the track itself is 80%
            // of the tile width. At progress 0 the fill has zero width and only the faint track
            // shows.
            Box(
                modifier = Modifier
                    .fillMaxWidth(progress)
                    .fillMaxHeight()
                    .clip(RoundedCornerShape(2.dp))
                    .background(color)
            )
        }
    }
}
