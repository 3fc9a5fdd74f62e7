/*
 * Names one screen-time category with its minute total and the Compose Color used to show it.
 */
package com.example.model

import androidx.compose.ui.graphics.Color

data class ScreenTimeCategory(
    val id: String,
    val name: String,
    val minutes: Int,
    val color: Color
)
