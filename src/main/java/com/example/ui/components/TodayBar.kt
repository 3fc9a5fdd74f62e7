/*
 * Draws a tappable header row for the selected day, with a status pill, the formatted date, an
 * optional data dot and a chevron. The caller supplies all state, and the row only reports taps
 * through onClick. When isToday changes, an animated glow value brightens the background gradient,
 * while the border, pill text and colors switch at once.
 */
package com.example.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.ui.faJalaliDateLabel
import com.example.ui.theme.StudentTheme

/**
 * Header bar showing the Persian date for [selectedYmd]. The [isToday] flag drives the
 * label and highlight, [hasData] shows an indicator dot, and tapping the bar invokes [onClick].
 */
@Composable
fun TodayBar(
    selectedYmd: String,
    isToday: Boolean,
    hasData: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = StudentTheme.colors
    // glow eases between 0 and 1 over 400 ms whenever isToday flips, so the background highlight
    // fades in and out instead of jumping. It feeds only the first gradient stop.
    val glow by animateFloatAsState(
        targetValue = if (isToday) 1f else 0f,
        animationSpec = tween(durationMillis = 400),
        label = "todayGlow",
    )
    // The first stop's alpha is 0.10 + 0.06 × glow. That gives 0.10 for another day, 0.16 for
    // today and 0.13 midway through the animation. The second stop stays fixed at 0.06.
    val gradient = Brush.horizontalGradient(
        colors = listOf(
            colors.primaryAccent.copy(alpha = 0.10f + 0.06f * glow),
            colors.secondaryAccent.copy(alpha = 0.06f),
        ),
    )
    // Unlike the gradient, the border reads isToday directly, so it changes color in the same
    // frame the flag changes.
    val border = if (isToday) colors.primaryAccent.copy(alpha = 0.45f) else colors.border

    // clip comes before background and clickable so the gradient and the touch ripple stay inside
    // the rounded shape. padding comes after clickable, so the whole bar, including its inner
    // margin, is tappable. The test tag lets UI tests find the bar.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(18.dp))
            .background(gradient)
            .border(1.dp, border, RoundedCornerShape(18.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 12.dp)
            .testTag("today_bar"),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Pill label: "امروز" / "روز انتخابی".
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(10.dp))
                .background(colors.primaryAccent.copy(alpha = 0.14f))
                .padding(horizontal = 10.dp, vertical = 4.dp),
        ) {
            Text(
                text = if (isToday) "امروز" else "روز انتخابی",
                color = colors.primaryAccent,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.labelMedium,
            )
        }
        Spacer(Modifier.width(12.dp))
        // weight(1f) gives the date all remaining width, which pushes the dot and chevron to the
        // end of the row. The text comes from faJalaliDateLabel applied to selectedYmd.
        Text(
            text = faJalaliDateLabel(selectedYmd),
            color = colors.textPrimary,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleSmall,
            modifier = Modifier.weight(1f),
        )
        // Small indicator dot shown while the day has data.
        AnimatedVisibility(visible = hasData, enter = fadeIn(), exit = fadeOut()) {
            // A 7 dp box clipped with 4 dp corners has corners larger than half its side, so it
            // renders as a circle.
            Box(
                modifier = Modifier
                    .size(7.dp)
                    .clip(RoundedCornerShape(4.dp))
                    .background(colors.success),
            )
        }
        // The chevron is not rotated by hasData; only the dot reflects that state.
        Icon(
            imageVector = Icons.Filled.ExpandMore,
            contentDescription = "تقویم",
            modifier = Modifier
                .padding(start = 6.dp)
                .size(20.dp),
            tint = colors.textMuted,
        )
    }
}
