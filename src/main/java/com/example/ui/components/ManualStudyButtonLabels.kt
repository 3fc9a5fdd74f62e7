/*
 * Holds two reusable Compose button contents, each rendering a bold text label inside a RowScope,
 * so that several buttons can share the same label.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

internal object ManualStudyButtonLabels {
    // Label of the "add" button.
    val addButtonContent: @Composable RowScope.() -> Unit = {
        Text("افزودن", fontWeight = FontWeight.Bold)
    }

    // Label of the "continue" button.
    val continueButtonContent: @Composable RowScope.() -> Unit = {
        Text("ادامه", fontWeight = FontWeight.Bold)
    }
}
