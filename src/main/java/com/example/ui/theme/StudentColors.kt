package com.example.ui.theme

import androidx.compose.ui.graphics.Color

// ─── Colores semánticos del tema ─────────────────────────────────────────────
data class StudentColors(
    val background: Color,
    val surface: Color,
    val surfaceElevated: Color,
    val surfaceVariant: Color,
    val border: Color,
    val textPrimary: Color,
    val textSecondary: Color,
    val textMuted: Color,
    val primaryAccent: Color,
    val secondaryAccent: Color,
    val success: Color,
    val warning: Color,
    val danger: Color,
    val focusPurple: Color,
    val isDark: Boolean
)
