package com.example.ui.theme

import androidx.compose.ui.graphics.Color

// ─── Colores de Marca ────────────────────────────────────────────────────────
val BlueElectric = Color(0xFF377CF6)
/**
 * Literals are 0xAARRGGBB with alpha FF, so fully opaque. Each Dark variant is lighter than its
 * base to keep contrast on dark surfaces.
 */
val BlueElectricDark = Color(0xFF4A89F8)
val IndigoAccent = Color(0xFF5B67F1)
val IndigoAccentDark = Color(0xFF707DF8)
val EmeraldSuccess = Color(0xFF10B981)
val EmeraldSuccessDark = Color(0xFF34D399)
val OrangeWarning = Color(0xFFF59E0B)
val OrangeWarningDark = Color(0xFFFBBF24)
val CoralDanger = Color(0xFFEF4444)
val CoralDangerDark = Color(0xFFFB7185)
val PurpleFocus = Color(0xFF8B5CF6)
val PurpleFocusDark = Color(0xFFA78BFA)

// ─── Colores de Superficie MODO CLARO ────────────────────────────────────────
val LightBackground = Color(0xFFF7F9FC)
val LightSurface = Color(0xFFFFFFFF)
/**
 * Same white as LightSurface, so light-mode elevation isn't shown by tint.
 */
val LightSurfaceElevated = Color(0xFFFFFFFF)
val LightSurfaceVariant = Color(0xFFF1F5F9)
val LightBorder = Color(0xFFE2E8F0)
val LightTextPrimary = Color(0xFF0F172A)
val LightTextSecondary = Color(0xFF64748B)
val LightTextMuted = Color(0xFF94A3B8)

// ─── Colores de Superficie MODO OSCURO ───────────────────────────────────────
val DarkBackground = Color(0xFF0B0E14)
/**
 * Dark surfaces get lighter step by step up to DarkBorder to show elevation.
 */
val DarkSurface = Color(0xFF121722)
val DarkSurfaceElevated = Color(0xFF171D29)
val DarkSurfaceVariant = Color(0xFF1B2332)
val DarkBorder = Color(0xFF232D42)
val DarkTextPrimary = Color(0xFFF8FAFC)
/**
 * Secondary and muted swap the light-mode pair 0xFF94A3B8 and 0xFF64748B.
 */
val DarkTextSecondary = Color(0xFF94A3B8)
val DarkTextMuted = Color(0xFF64748B)

// ─── Colores Temáticos Especializados ────────────────────────────────────────
val MathBlue = Color(0xFF2563EB)
val PhysicsViolet = Color(0xFF7C3AED)
val BiologyGreen = Color(0xFF059669)
val ChemistryRed = Color(0xFFDC2626)
val LiteratureAmber = Color(0xFFD97706)
val EnglishCyan = Color(0xFF0284C7)
val ProgrammingIndigo = Color(0xFF4F46E5)
val KonkurOrange = Color(0xFFEA580C)
