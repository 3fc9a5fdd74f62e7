package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.model.CompletedSessionSummary
import com.example.ui.faDuration
import com.example.ui.faInt
import com.example.ui.theme.StudentTheme

@Composable
fun PomodoroCompletionDialog(
    sessionData: CompletedSessionSummary,
    onDismiss: () -> Unit,
    onStartBreak: (Int) -> Unit,
    onStartNormalFocus: () -> Unit,
) {
    val c = StudentTheme.colors
    val accent = sessionData.subject.accentColor
    // After the last session of the goal the break is a long one.
    val breakMinutes = if (sessionData.sessionIndex >= sessionData.totalSessions) 15 else 5
    AlertDialog(
        onDismissRequest = onDismiss,
        containerColor = c.surfaceElevated,
        title = {
            Text(
                if (sessionData.completed) "جلسه تمرکز تمام شد" else "جلسه تمرکز متوقف شد",
                color = c.textPrimary,
                fontWeight = FontWeight.Bold,
            )
        },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text(sessionData.subject.title, color = accent, fontWeight = FontWeight.Bold)
                Text(
                    "زمان تمرکز: ${faDuration(sessionData.actualFocusMinutes)} از ${faDuration(sessionData.durationMinutes)}",
                    color = c.textSecondary,
                    style = MaterialTheme.typography.bodyMedium,
                )
                Text(
                    "جلسه ${faInt(sessionData.sessionIndex)} از ${faInt(sessionData.totalSessions)}",
                    color = c.textSecondary,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        },
        confirmButton = {
            Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Button(
                    onClick = { onStartBreak(breakMinutes) },
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(14.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = c.success, contentColor = Color.White),
                ) { Text("استراحت ${faInt(breakMinutes)} دقیقه‌ای") }
                OutlinedButton(
                    onClick = onStartNormalFocus,
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(14.dp),
                ) { Text("شروع تمرکز بعدی", color = c.primaryAccent) }
                TextButton(onClick = onDismiss, modifier = Modifier.fillMaxWidth()) {
                    Text("بستن", color = c.textMuted)
                }
            }
        },
    )
}
