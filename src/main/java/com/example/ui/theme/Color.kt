/*
 * Declares the app's fixed Compose colors as opaque ARGB hex constants: brand accents paired with
 * Dark variants, matching light and dark surface and text palettes, and one color per subject.
 */
package com.example.ui.theme

import androidx.compose.ui.graphics.Color

// ─── Colores de Marca ────────────────────────────────────────────────────────
val blueElectric = Color(0xFF377CF6)
/**
 * Each Dark variant is lighter than its base, e.g. 0x4A89F8 against 0x377CF6 raises every channel.
 */
val blueElectricDark = Color(0xFF4A89F8)
val indigoAccent = Color(0xFF5B67F1)
val indigoAccentDark = Color(0xFF707DF8)
val emeraldSuccess = Color(0xFF10B981)
val emeraldSuccessDark = Color(0xFF34D399)
val orangeWarning = Color(0xFFF59E0B)
val orangeWarningDark = Color(0xFFFBBF24)
val coralDanger = Color(0xFFEF4444)
val coralDangerDark = Color(0xFFFB7185)
val purpleFocus = Color(0xFF8B5CF6)
val purpleFocusDark = Color(0xFFA78BFA)

// ─── Colores de Superficie MODO CLARO ────────────────────────────────────────
val lightBackground = Color(0xFFF7F9FC)
val lightSurface = Color(0xFFFFFFFF)
/**
 * Same white as lightSurface, so light-mode elevation is not shown by color.
 */
val lightSurfaceElevated = Color(0xFFFFFFFF)
val lightSurfaceVariant = Color(0xFFF1F5F9)
val lightBorder = Color(0xFFE2E8F0)
val lightTextPrimary = Color(0xFF0F172A)
val lightTextSecondary = Color(0xFF64748B)
val lightTextMuted = Color(0xFF94A3B8)

// ─── Colores de Superficie MODO OSCURO ───────────────────────────────────────
val darkBackground = Color(0xFF0B0E14)
/**
 * Dark surfaces brighten step by step: background 0x0B0E14, surface 0x121722, elevated 0x171D29,
 * variant 0x1B2332.
 */
val darkSurface = Color(0xFF121722)
val darkSurfaceElevated = Color(0xFF171D29)
val darkSurfaceVariant = Color(0xFF1B2332)
val darkBorder = Color(0xFF232D42)
val darkTextPrimary = Color(0xFFF8FAFC)
/**
 * Secondary and muted swap the light values: this equals lightTextMuted, and darkTextMuted equals
 * lightTextSecondary.
 */
val darkTextSecondary = Color(0xFF94A3B8)
val darkTextMuted = Color(0xFF64748B)

// ─── Colores Temáticos Especializados ────────────────────────────────────────
val mathBlue = Color(0xFF2563EB)
val physicsViolet = Color(0xFF7C3AED)
val biologyGreen = Color(0xFF059669)
val chemistryRed = Color(0xFFDC2626)
val literatureAmber = Color(0xFFD97706)
val englishCyan = Color(0xFF0284C7)
val programmingIndigo = Color(0xFF4F46E5)
val konkurOrange = Color(0xFFEA580C)
