/*
 * Builds the app's colour theme. StudentOSTheme picks a light or dark palette and animates each
 * app-specific colour toward it. It exposes the result in two ways: the fourteen animated colours
 * plus the dark flag go into a StudentColors value provided through LocalStudentColors, and a
 * fixed Material ColorScheme with AppTypography goes to MaterialTheme around the content.
 * Composables below read the custom palette from LocalStudentColors.current and the standard
 * Material roles from MaterialTheme.
 */
package com.example.ui.theme

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/**
 * This is a static local, so reads are not tracked one by one, and a new provided value recomposes
 * the whole subtree under the provider.
 */
val LocalStudentColors = staticCompositionLocalOf {
    // This default is used only when LocalStudentColors is read outside any StudentOSTheme; it is
    // the light palette, unanimated, with isDark false.
    StudentColors(
        background = lightBackground,
        surface = lightSurface,
        surfaceElevated = lightSurfaceElevated,
        surfaceVariant = lightSurfaceVariant,
        border = lightBorder,
        textPrimary = lightTextPrimary,
        textSecondary = lightTextSecondary,
        textMuted = lightTextMuted,
        primaryAccent = blueElectric,
        secondaryAccent = indigoAccent,
        success = emeraldSuccess,
        warning = orangeWarning,
        danger = coralDanger,
        focusPurple = purpleFocus,
        isDark = false
    )
}

/**
 * Material roles not named here keep the lightColorScheme defaults. surfaceElevated, textMuted,
 * success, warning and focusPurple have no Material role, so composables reach them only through
 * StudentColors.
 */
private val LightStudentColorScheme = lightColorScheme(
    primary = blueElectric,
    onPrimary = Color.White,
    primaryContainer = Color(0xFFEFF6FF),
    onPrimaryContainer = blueElectric,
    secondary = indigoAccent,
    onSecondary = Color.White,
    background = lightBackground,
    onBackground = lightTextPrimary,
    surface = lightSurface,
    onSurface = lightTextPrimary,
    surfaceVariant = lightSurfaceVariant,
    onSurfaceVariant = lightTextSecondary,
    error = coralDanger,
    onError = Color.White,
    outline = lightBorder
)

/**
 * The on-colours here are a near-black rather than white, drawn over the dark-mode accent and
 * error colours.
 */
private val DarkStudentColorScheme = darkColorScheme(
    primary = blueElectricDark,
    onPrimary = Color(0xFF0B0E14),
    primaryContainer = Color(0xFF1E2E48),
    onPrimaryContainer = Color(0xFF93C5FD),
    secondary = indigoAccentDark,
    onSecondary = Color(0xFF0B0E14),
    background = darkBackground,
    onBackground = darkTextPrimary,
    surface = darkSurface,
    onSurface = darkTextPrimary,
    surfaceVariant = darkSurfaceVariant,
    onSurfaceVariant = darkTextSecondary,
    error = coralDangerDark,
    onError = Color(0xFF0B0E14),
    outline = darkBorder
)

/**
 * darkTheme defaults to the system setting, so callers pass it only to force one mode.
 */
@Composable
fun StudentOSTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    // Each line picks the target for one StudentColors slot; these targets change only when
    // darkTheme changes.
    val bgColor = if (darkTheme) darkBackground else lightBackground
    val surfaceColor = if (darkTheme) darkSurface else lightSurface
    val surfaceElevatedColor = if (darkTheme) darkSurfaceElevated else lightSurfaceElevated
    val surfaceVariantColor = if (darkTheme) darkSurfaceVariant else lightSurfaceVariant
    val borderColor = if (darkTheme) darkBorder else lightBorder
    val textPrimaryColor = if (darkTheme) darkTextPrimary else lightTextPrimary
    val textSecondaryColor = if (darkTheme) darkTextSecondary else lightTextSecondary
    val textMutedColor = if (darkTheme) darkTextMuted else lightTextMuted

    val primaryColor = if (darkTheme) blueElectricDark else blueElectric
    val secondaryColor = if (darkTheme) indigoAccentDark else indigoAccent
    val successColor = if (darkTheme) emeraldSuccessDark else emeraldSuccess
    val warningColor = if (darkTheme) orangeWarningDark else orangeWarning
    val dangerColor = if (darkTheme) coralDangerDark else coralDanger
    val focusPurpleColor = if (darkTheme) purpleFocusDark else purpleFocus

    // On first composition animateColorAsState returns the target with no fade. After darkTheme
    // flips, each colour moves to its new target over 300 ms. If darkTheme flips back mid-fade,
    // say 150 ms in, the colour turns around from its current in-between value instead of jumping.
    val animatedBg by animateColorAsState(bgColor, tween(300), label = "bg")
    val animatedSurface by animateColorAsState(surfaceColor, tween(300), label = "surface")
    val animatedSurfaceElevated by animateColorAsState(surfaceElevatedColor, tween(300), label = "surfaceElevated")
    val animatedSurfaceVariant by animateColorAsState(surfaceVariantColor, tween(300), label = "surfaceVariant")
    val animatedBorder by animateColorAsState(borderColor, tween(300), label = "border")
    val animatedTextPrimary by animateColorAsState(textPrimaryColor, tween(300), label = "textPrimary")
    val animatedTextSecondary by animateColorAsState(textSecondaryColor, tween(300), label = "textSecondary")
    val animatedTextMuted by animateColorAsState(textMutedColor, tween(300), label = "textMuted")

    // The accent and status colours use the same 300 ms tween as the surfaces, so every slot fades
    // in step.
    val animatedPrimary by animateColorAsState(primaryColor, tween(300), label = "primary")
    val animatedSecondary by animateColorAsState(secondaryColor, tween(300), label = "secondary")
    val animatedSuccess by animateColorAsState(successColor, tween(300), label = "success")
    val animatedWarning by animateColorAsState(warningColor, tween(300), label = "warning")
    val animatedDanger by animateColorAsState(dangerColor, tween(300), label = "danger")
    val animatedFocusPurple by animateColorAsState(focusPurpleColor, tween(300), label = "focusPurple")

    // This value is rebuilt on every frame of a fade, because each animated value read here
    // changes. isDark is not animated, so it flips at once while the colours are still mid-fade.
    val colors = StudentColors(
        background = animatedBg,
        surface = animatedSurface,
        surfaceElevated = animatedSurfaceElevated,
        surfaceVariant = animatedSurfaceVariant,
        border = animatedBorder,
        textPrimary = animatedTextPrimary,
        textSecondary = animatedTextSecondary,
        textMuted = animatedTextMuted,
        primaryAccent = animatedPrimary,
        secondaryAccent = animatedSecondary,
        success = animatedSuccess,
        warning = animatedWarning,
        danger = animatedDanger,
        focusPurple = animatedFocusPurple,
        isDark = darkTheme
    )

    // The Material scheme is swapped directly, not animated. Components that read
    // MaterialTheme.colorScheme change at once, while StudentColors readers fade over 300 ms.
    val colorScheme = if (darkTheme) DarkStudentColorScheme else LightStudentColorScheme

    CompositionLocalProvider(
        LocalStudentColors provides colors
    ) {
        // MaterialTheme is nested inside the provider, so content sees both the custom palette and
        // the Material scheme and typography.
        MaterialTheme(
            colorScheme = colorScheme,
            typography = AppTypography,
            content = content
        )
    }
}
