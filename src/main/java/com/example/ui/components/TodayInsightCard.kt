package com.example.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.material.icons.filled.AutoAwesome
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
 * "Today's insight" card.
 *
 * Behavior contract:
 *  * If `text` is null or blank → render NOTHING (no placeholder text,
 *    no error icon).
 *  * Otherwise → render a soft accent-tinted card with a sparkle icon,
 *    a title row and the insight text in bodyMedium.
 *
 * Theme integration: reads StudentTheme.colors so the card respects
 * the user's accent + dark mode automatically.
 *
 * This composable does not produce the text itself; the caller passes
 * it in through `text`.
 */
@Composable
fun TodayInsightCard(
    text: String?,
    modifier: Modifier = Modifier
) {
    // Silence guard: never render the card when there is no text.
    if (text.isNullOrBlank()) return

    val colors = StudentTheme.colors
    // The clip comes before the background so the tint fills only the rounded 22dp shape, and the
    // border repeats that shape so its outline follows the clipped edge. Padding comes after the
    // border, so the 18dp inset sits inside the outline. Dark theme uses higher alpha values (0.08
    // and 0.25) than light (0.05 and 0.18).
    Box(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(22.dp))
            .background(
                colors.primaryAccent.copy(alpha = if (colors.isDark) 0.08f else 0.05f)
            )
            .border(
                1.dp,
                colors.primaryAccent.copy(alpha = if (colors.isDark) 0.25f else 0.18f),
                RoundedCornerShape(22.dp)
            )
            .padding(18.dp)
            .testTag("today_insight_card")
    ) {
        Column {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // A 16dp icon centred in a 28dp box leaves 6dp on each side.
                Box(
                    modifier = Modifier
                        .size(28.dp)
                        .clip(RoundedCornerShape(8.dp))
                        .background(colors.primaryAccent.copy(alpha = 0.15f)),
                    contentAlignment = Alignment.Center
                ) {
                    // A null contentDescription makes accessibility services skip the icon, so
                    // only the texts are announced.
                    Icon(
                        Icons.Filled.AutoAwesome,
                        contentDescription = null,
                        modifier = Modifier.size(16.dp),
                        tint = colors.primaryAccent
                    )
                }
                Spacer(Modifier.width(8.dp))
                Text(
                    "نگاه امروز",
                    color = colors.primaryAccent,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleSmall
                )
                Spacer(Modifier.width(6.dp))
                // The explicit fontSize overrides the size in labelSmall. The other style
                // attributes still apply.
                Text(
                    "تحلیل هوشمند",
                    color = colors.textMuted,
                    fontSize = 10.sp,
                    style = MaterialTheme.typography.labelSmall
                )
            }
            Spacer(Modifier.height(10.dp))
            // Here text is smart-cast to non-null by the guard above. fontSize and lineHeight
            // override the values in bodyMedium.
            Text(
                text,
                color = colors.textPrimary,
                fontSize = 13.sp,
                lineHeight = 22.sp,
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }
}
