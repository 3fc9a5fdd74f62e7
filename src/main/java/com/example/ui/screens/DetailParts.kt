package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.StudentTheme

/**
 * The app bar of a detail screen: a back button, a title with an optional subtitle, and optional
 * actions at the far end. It ends with the same 18 dp gap the other sub-screens leave.
 */
@Composable
internal fun DetailAppBar(
    title: String,
    subtitle: String?,
    onBack: () -> Unit,
    actions: @Composable RowScope.() -> Unit = {},
) {
    val c = StudentTheme.colors
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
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
        Column(Modifier.weight(1f)) {
            Text(title, color = c.textPrimary, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
            if (subtitle != null) {
                Text(subtitle, color = c.textSecondary, fontSize = 12.sp, style = MaterialTheme.typography.bodySmall)
            }
        }
        actions()
    }
    Spacer(Modifier.height(18.dp))
}

/** One labelled figure on a tinted tile; the value arrives already formatted. */
@Composable
internal fun StatTile(label: String, value: String, modifier: Modifier = Modifier) {
    val c = StudentTheme.colors
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(12.dp))
            .background(c.surfaceVariant.copy(alpha = 0.65f))
            .padding(horizontal = 10.dp, vertical = 8.dp)
    ) {
        Text(label, color = c.textMuted, fontSize = 10.sp, style = MaterialTheme.typography.labelSmall)
        Text(value, color = c.textPrimary, fontSize = 13.sp, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelMedium)
    }
}

/** A row of [StatTile]s sharing the width equally, 8 dp apart. */
@Composable
internal fun StatRow(vararg stats: Pair<String, String>) {
    Row(modifier = Modifier.fillMaxWidth().padding(top = 8.dp)) {
        stats.forEachIndexed { i, (label, value) ->
            if (i > 0) Spacer(Modifier.width(8.dp))
            StatTile(label, value, Modifier.weight(1f))
        }
    }
}

/** A bold section heading inside a card or list. */
@Composable
internal fun SectionTitle(text: String, modifier: Modifier = Modifier) {
    Text(
        text,
        modifier = modifier,
        color = StudentTheme.colors.textPrimary,
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.titleSmall
    )
}

/** A bordered card holding one muted line, for an empty list. */
@Composable
internal fun EmptyCard(text: String) {
    val c = StudentTheme.colors
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(20.dp))
            .background(c.surfaceElevated)
            .border(1.dp, c.border, RoundedCornerShape(20.dp))
            .padding(horizontal = 20.dp, vertical = 28.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(text, color = c.textMuted, style = MaterialTheme.typography.bodyMedium)
    }
}
