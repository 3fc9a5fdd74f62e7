package com.example.ui.theme

import androidx.compose.runtime.Composable

// ─── Acceso al CompositionLocal de colores desde cualquier composable ────────
// Uso: StudentTheme.colors.background, StudentTheme.colors.textPrimary, etc.
object StudentTheme {
    /**
     * Composable getter: CompositionLocal is readable only during composition; nearest provider
     * wins.
     */
    val colors: StudentColors
        @Composable get() = LocalStudentColors.current
}
