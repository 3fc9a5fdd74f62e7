package com.example.ui.screens

import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.ui.theme.StudentTheme

/** The week's AI analysis: loading, the text, the "EMPTY" marker for no study data, or an error. */
@Composable
fun AiAnalysisDialog(
    analyzing: Boolean,
    analysis: String?,
    error: Boolean,
    onDismiss: () -> Unit,
) {
    val c = StudentTheme.colors
    AlertDialog(
        onDismissRequest = onDismiss,
        containerColor = c.surfaceElevated,
        title = { Text("تحلیل هفته", color = c.textPrimary, fontWeight = FontWeight.Bold) },
        text = {
            when {
                analyzing -> CircularProgressIndicator(color = c.primaryAccent)
                error -> Text("تحلیل انجام نشد. دوباره تلاش کن.", color = c.textSecondary)
                analysis == "EMPTY" -> Text("هنوز داده‌ی مطالعه‌ای برای تحلیل نیست؛ اول یک جلسه ثبت کن.", color = c.textSecondary)
                analysis != null -> Text(
                    analysis,
                    modifier = Modifier.heightIn(max = 360.dp).verticalScroll(rememberScrollState()),
                    color = c.textPrimary,
                )
            }
        },
        confirmButton = {
            TextButton(onClick = onDismiss) { Text("بستن", color = c.primaryAccent) }
        },
    )
}
