/*
 * Shows a splash screen for the current SplashStep. The step is mapped to an index from 0 to 2.
 * That index drives both the progress arc drawn by FocusLens and the fill of the three StepDots.
 * The title and tagline fade in once, driven by a local visibility flag that flips after the first
 * composition. FocusLens layers canvas shapes whose sizes come from an endless breathing animation
 * and an animated sweep fraction. The step label crossfades whenever its text changes, and muted
 * only changes the label's colour.
 */
package com.example.ui.screens

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.EaseInOutCubic
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.scaleIn
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.StudentTheme
import com.example.viewmodel.SplashStep

/**
 * Splash screen showing the current [SplashStep] with an animated
 * "focus lens" glyph, the app title, a tagline and step indicator dots.
 */
@Composable
fun SplashScreen(
    step: SplashStep,
    muted: Boolean,
    modifier: Modifier = Modifier,
) {
    val colors = StudentTheme.colors

    // The flag starts false and is set true once, because LaunchedEffect is keyed on Unit. That
    // false-to-true change is what makes AnimatedVisibility play its enter transitions instead of
    // showing the text already visible.
    var contentVisible by remember { mutableStateOf(false) }
    LaunchedEffect(Unit) { contentVisible = true }

    // The when over the enum must cover every step, so adding a SplashStep value means adding its
    // index here. For example, DATA gives 1, which yields a progress of 2/3, fills dots 0 and 1,
    // and enlarges dot 1.
    val stepIndex = when (step) {
        SplashStep.AUTH -> 0
        SplashStep.DATA -> 1
        SplashStep.READY -> 2
    }

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(
                brush = Brush.verticalGradient(
                    colors = listOf(colors.background, colors.surface),
                ),
            ),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 40.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Adding one before dividing by three means the arc is already a third full at AUTH
            // and exactly full at READY.
            FocusLens(
                progress = (stepIndex + 1) / 3f,
                primary = colors.primaryAccent,
                secondary = colors.secondaryAccent,
                modifier = Modifier.size(140.dp),
            )

            Spacer(Modifier.height(34.dp))

            // The title's enter combines a 420 ms fade with a bouncy spring that scales it up from
            // 92 percent.
            AnimatedVisibility(
                visible = contentVisible,
                enter = fadeIn(tween(420)) +
                    scaleIn(spring(dampingRatio = Spring.DampingRatioMediumBouncy), initialScale = 0.92f),
            ) {
                Text(
                    text = "فوکاس\u200cفلو",
                    color = colors.textPrimary,
                    fontSize = 26.sp,
                    fontWeight = FontWeight.Black,
                    letterSpacing = (-0.5).sp,
                    softWrap = false,
                    maxLines = 1,
                    style = MaterialTheme.typography.headlineMedium,
                )
            }

            Spacer(Modifier.height(8.dp))

            // The 220 ms delay lets the tagline start fading only after the title has begun to
            // appear.
            AnimatedVisibility(
                visible = contentVisible,
                enter = fadeIn(tween(600, delayMillis = 220)),
            ) {
                Text(
                    text = "مسیر تمرکز تو، روشن می\u200cشه",
                    color = colors.textSecondary,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }

            Spacer(Modifier.height(40.dp))

            StepDots(stepIndex = stepIndex)

            Spacer(Modifier.height(14.dp))

            // Keying AnimatedContent on the label text means a new step with the same label does
            // not trigger a crossfade.
            AnimatedContent(
                targetState = step.label,
                transitionSpec = { fadeIn(tween(240)) togetherWith fadeOut(tween(240)) },
                label = "splash_step_label",
            ) { label ->
                Text(
                    text = label,
                    color = if (muted) colors.textMuted else colors.warning,
                    fontSize = 12.sp,
                    style = MaterialTheme.typography.labelMedium,
                )
            }
        }

    }
}

/**
 * Draws a square lens in this order: halo, track, breathing ring, progress arc, leading-edge mote
 * and pupil. Later layers paint over earlier ones.
 */
@Composable
private fun FocusLens(
    progress: Float,
    primary: androidx.compose.ui.graphics.Color,
    secondary: androidx.compose.ui.graphics.Color,
    modifier: Modifier = Modifier,
) {
    val transition = rememberInfiniteTransition(label = "lens")

    // Reverse repeat mode swings the value between 0.94 and 1.04, taking 1900 ms each way. That
    // value scales the breathing ring's radius.
    val breathe by transition.animateFloat(
        initialValue = 0.94f,
        targetValue = 1.04f,
        animationSpec = infiniteRepeatable(
            animation = tween(1900, easing = EaseInOutCubic),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "breathe",
    )

    val orbit by transition.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(
            animation = tween(7200, easing = LinearEasing),
            repeatMode = RepeatMode.Restart,
        ),
        label = "orbit",
    )

    // animateFloatAsState begins at its first target, so the arc appears already at the current
    // fraction. It then eases over 650 ms to each new fraction when the step changes.
    val sweep by animateFloatAsState(
        targetValue = progress,
        animationSpec = tween(650, easing = EaseInOutCubic),
        label = "sweep",
    )

    // Forcing a 1:1 aspect ratio keeps the circle round even if the caller passes a non-square
    // size.
    Canvas(modifier = modifier.aspectRatio(1f)) {
        val stroke = 9.dp.toPx()
        val center = this.center
        // The full stroke width is subtracted so the stroke, which is centred on the path, stays
        // inside the canvas with a margin. At 140 dp with a 9 dp stroke, the radius is 70 minus 9,
        // which is 61 dp.
        val radius = (minOf(size.width, size.height) / 2f) - stroke

        // Soft halo.
        drawCircle(
            brush = Brush.radialGradient(
                colors = listOf(primary.copy(alpha = 0.22f), Color.Transparent),
                center = center,
                radius = radius * 0.9f,
            ),
            radius = radius * 0.9f,
            center = center,
        )

        // Background track.
        drawCircle(
            color = primary.copy(alpha = 0.12f),
            radius = radius,
            center = center,
            style = Stroke(width = stroke, cap = StrokeCap.Round),
        )

        // Breathing ring.
        val outerRadius = radius * 0.72f * breathe
        // The sweep gradient's alpha peaks at the quarter and three-quarter stops and fades to
        // zero between them. This gives two soft bright patches, one in each accent colour.
        drawCircle(
            brush = Brush.sweepGradient(
                0f to secondary.copy(alpha = 0f),
                0.25f to secondary.copy(alpha = 0.5f),
                0.50f to secondary.copy(alpha = 0f),
                0.75f to primary.copy(alpha = 0.5f),
                1f to secondary.copy(alpha = 0f),
            ),
            radius = outerRadius,
            center = center,
            style = Stroke(width = stroke * 0.55f, cap = StrokeCap.Round),
        )

        // Determinate progress arc, starting at 12 o'clock.
        val sweepAngle = 360f * sweep.coerceIn(0f, 1f)
        // drawArc measures zero degrees from 3 o'clock, so the canvas is turned -90 degrees about
        // the centre to make the arc begin at the top.
        rotate(degrees = -90f, pivot = center) {
            drawArc(
                brush = Brush.linearGradient(
                    colors = listOf(primary, secondary),
                ),
                startAngle = 0f,
                sweepAngle = sweepAngle,
                useCenter = false,
                topLeft = Offset(center.x - radius, center.y - radius),
                size = Size(radius * 2, radius * 2),
                style = Stroke(width = stroke, cap = StrokeCap.Round),
            )
        }

        // Focus mote riding the arc's leading edge.
        val moteAngle = (-90f + 360f * sweep.coerceIn(0f, 1f))
        // The mote is drawn at the 3 o'clock point and rotated by the arc's end angle, so it sits
        // on the leading edge. A sweep of 0.5 gives -90 plus 180, which is 90 degrees and places
        // the mote at 6 o'clock.
        rotate(degrees = moteAngle, pivot = center) {
            drawCircle(
                color = secondary,
                radius = stroke * 0.75f,
                center = Offset(center.x + radius, center.y),
                style = Fill,
            )
        }

        // Inner lens pupil.
        drawCircle(
            brush = Brush.radialGradient(
                listOf(
                    primary.copy(alpha = 0.85f),
                    secondary.copy(alpha = 0.25f),
                ),
                center = center,
                radius = radius * 0.3f,
            ),
            radius = radius * 0.16f,
            center = center,
        )
    }
}

/**
 * Draws three dots. Every dot up to and including the current index is fully coloured, and the
 * rest are at 20 percent alpha.
 */
@Composable
private fun StepDots(stepIndex: Int) {
    val colors = StudentTheme.colors
    Row(
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The count of three matches the three steps mapped in SplashScreen, so a new step needs a
        // change here too.
        repeat(3) { i ->
            val active = i <= stepIndex
            // Only the dot at stepIndex targets 1.25. When the step advances, the previous dot
            // springs back to 1 while the next one springs up.
            val scale by animateFloatAsState(
                targetValue = if (i == stepIndex) 1.25f else 1f,
                animationSpec = spring(dampingRatio = Spring.DampingRatioMediumBouncy),
                label = "dot$i",
            )
            // scale is applied as a drawing transform, so the enlarged dot does not change the 8
            // dp layout size or shift the 10 dp spacing.
            Box(
                modifier = Modifier
                    .size(8.dp)
                    .scale(scale)
                    .clip(CircleShape)
                    .background(
                        if (active) colors.primaryAccent
                        else colors.primaryAccent.copy(alpha = 0.20f),
                    ),
            )
        }
    }
}
