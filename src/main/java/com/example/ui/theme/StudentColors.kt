package com.example.ui.theme

import androidx.compose.ui.graphics.Color

// ─── Colores semánticos del tema ─────────────────────────────────────────────
/**
 * Palette read through LocalStudentColors. It carries roles that Material's ColorScheme lacks,
 * plus isDark for code that branches on the theme rather than on a color.
 */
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
