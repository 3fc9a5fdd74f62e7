package com.example.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DarkMode
import androidx.compose.material.icons.filled.LightMode
import androidx.compose.material.icons.filled.Notifications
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
import com.example.ui.theme.StudentTheme

/**
 * Home's header: the profile initial (opens the profile), a greeting with the name, the dark-mode
 * toggle and the notifications bell, which carries a dot while [hasNotifications].
 */
@Composable
fun AppHeader(
    name: String,
    hasNotifications: Boolean,
    isDarkMode: Boolean,
    onToggleDarkMode: () -> Unit,
    onNotificationsClick: () -> Unit,
    onProfileClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val c = StudentTheme.colors
    Row(
        modifier = modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .size(44.dp)
                .clip(CircleShape)
                .background(c.primaryAccent.copy(alpha = 0.14f))
                .border(1.dp, c.primaryAccent.copy(alpha = 0.35f), CircleShape)
                .clickable(onClick = onProfileClick)
                .testTag("header_profile"),
            contentAlignment = Alignment.Center
        ) {
            Text(name.take(1), color = c.primaryAccent, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
        }
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text("سلام،", color = c.textSecondary, fontSize = 12.sp, style = MaterialTheme.typography.bodySmall)
            Text(name, color = c.textPrimary, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium, maxLines = 1)
        }
        IconButton(onClick = onToggleDarkMode, modifier = Modifier.testTag("header_dark_mode")) {
            Icon(
                if (isDarkMode) Icons.Filled.LightMode else Icons.Filled.DarkMode,
                contentDescription = if (isDarkMode) "حالت روشن" else "حالت تاریک",
                tint = c.textSecondary
            )
        }
        IconButton(onClick = onNotificationsClick, modifier = Modifier.testTag("header_notifications")) {
            Box {
                Icon(Icons.Filled.Notifications, contentDescription = "اعلان‌ها", tint = c.textSecondary)
                if (hasNotifications) {
                    Box(Modifier.size(8.dp).clip(CircleShape).background(c.danger).align(Alignment.TopEnd))
                }
            }
        }
    }
}
