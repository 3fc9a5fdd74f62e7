package com.example.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.example.ui.theme.StudentTheme

/**
 * A card surface with a soft colour glow behind it (radiating from just
 * above the card), an elevated surface with a thin border, and a small
 * bracket at each TOP corner drawn in the feature colour.
 *
 * The glow is one radial gradient filling a box that bleeds past every
 * edge, so it reads as one continuous light source rather than four
 * fading sides.
 */
@Composable
fun NeonCard(
    color: Color,
    modifier: Modifier = Modifier,
    cornerRadius: Dp = 22.dp,
    glowAlpha: Float = 0.14f,
    /**
     * Optional glow colours: with two or more entries the glow is a radial
     * wash through these colours instead of [color]. The border brackets
     * keep the primary [color]; only the wash changes.
     */
    glowColors: List<Color>? = null,
    /**
     * Tapping the card invokes this; the whole card is the target, while
     * [content] can still place its own clickable children on top.
     */
    onClick: (() -> Unit)? = null,
    /**
     * Content drawn just above the elevated surface but beneath the corner
     * brackets and [content].
     */
    overlay: (@Composable BoxScope.() -> Unit)? = null,
    contentPadding: PaddingValues = PaddingValues(18.dp),
    content: @Composable BoxScope.() -> Unit,
) {
    val c = StudentTheme.colors
    val shape = RoundedCornerShape(cornerRadius)

    Box(modifier.fillMaxWidth()) {
        // Ambient glow pass behind the card surface.
        Canvas(Modifier.matchParentSize()) {
            val bleedPx = 16.dp.toPx() // how far the glow reaches past each edge
            // A list with fewer than two entries falls back to the single-colour glow from
            // [color], ignoring that lone entry.
            val brush = if (glowColors != null && glowColors.size >= 2) {
                // evenly spaced stops through the given colours, each a little
                // fainter than the last, fading out to transparent at the rim
                val n = glowColors.size
                // Stops sit at i/n, each 0.25/n fainter than the last, then transparent at 1. With
                // two colours and glowAlpha 0.14, stops are 0f at 0.14 alpha and 0.5f at 0.1225.
                val stops = ArrayList<Pair<Float, Color>>(n + 1)
                glowColors.forEachIndexed { i, stopColor ->
                    stops.add(
                        i.toFloat() / n to stopColor.copy(alpha = (1f - i * 0.25f / n) * glowAlpha),
                    )
                }
                stops.add(1f to Color.Transparent)
                Brush.radialGradient(
                    *stops.toTypedArray(),
                    center = Offset(size.width / 2f, -size.height * 0.03f),
                    radius = size.width * 0.95f,
                )
            } else {
                Brush.radialGradient(
                    listOf(color.copy(alpha = glowAlpha), color.copy(alpha = 0f)),
                    center = Offset(size.width / 2f, -size.height * 0.05f),
                    radius = size.width * 0.9f,
                )
            }
            // rounded rect grown by the bleed on every side
            val bleed = -bleedPx
            // Canvas does not clip its drawing, so the rect can extend bleedPx past the card on
            // every side. Growing the corner radius by the same bleed keeps the glow's corners
            // concentric with the card's.
            drawRoundRect(
                brush = brush,
                topLeft = Offset(bleed, bleed),
                size = Size(size.width + 2f * bleedPx, size.height + 2f * bleedPx),
                cornerRadius = CornerRadius(cornerRadius.toPx() + bleedPx),
            )
        }

        // clickable comes after clip, so the press indication stays inside the rounded shape.
        Box(
            Modifier
                .fillMaxWidth()
                .clip(shape)
                .background(c.surfaceElevated)
                .border(1.dp, c.border, shape)
                .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier),
        ) {
            // Children draw in order, so the overlay sits under the brackets and the content.
            overlay?.invoke(this)

            // top-corner brackets, following the rounded corner — one Canvas
            // pass, two strokes: a WIDE low-alpha underlay that gives the arms a
            // soft bloom, then the crisp bracket on top.
            Canvas(Modifier.matchParentSize()) {
                val cr = cornerRadius.toPx()
                val w = size.width
                // Each arm runs 36dp past the arc. The brush radius equals arm, so each stroke
                // fades to transparent exactly at its tip.
                val arm = cr + 36.dp.toPx()
                val d = cr * 2f
                val left = Path().apply {
                    moveTo(0f, arm); lineTo(0f, cr)
                    // This sweeps from (0, cr) to (cr, 0), the same arc as the card's rounded
                    // corner, so the bracket hugs the border.
                    arcTo(Rect(0f, 0f, d, d), 180f, 90f, false)  // 180° → 270°
                    lineTo(arm, 0f)
                }
                val right = Path().apply {
                    moveTo(w, arm); lineTo(w, cr)
                    // The negative sweep runs counterclockwise on screen, from (w, cr) up to (w -
                    // cr, 0), mirroring the left arc.
                    arcTo(Rect(w - d, 0f, w, d), 0f, -90f, false) // 0° → 270°
                    lineTo(w - arm, 0f)
                }
                // glow underlay, radial from each corner so the arms fade
                // toward their ends
                drawPath(left, brushAt(color, arm, Offset(0f, 0f), 0.32f), style = Stroke(width = 9.dp.toPx()))
                drawPath(right, brushAt(color, arm, Offset(w, 0f), 0.32f), style = Stroke(width = 9.dp.toPx()))
                // bright core — the same fading radial, for a glowing line
                drawPath(left, brushAt(color, arm, Offset(0f, 0f), 0.95f), style = Stroke(width = 2.dp.toPx()))
                drawPath(right, brushAt(color, arm, Offset(w, 0f), 0.95f), style = Stroke(width = 2.dp.toPx()))
            }

            Box(Modifier.padding(contentPadding)) { content() }
        }
    }
}

/**
 * Generic ambient halo: wraps [content] with a soft single-colour radial
 * glow bleeding [spread] beyond its bounds. The same surface trick as
 * [NeonCard] — one gradient, no hard seams — for elements that should
 * appear to emit light.
 */
@Composable
fun HaloBox(
    color: Color,
    modifier: Modifier = Modifier,
    alpha: Float = 0.5f,
    spread: Dp = 14.dp,
    cornerRadius: Dp = 20.dp,
    content: @Composable BoxScope.() -> Unit,
) {
    Box(modifier, contentAlignment = Alignment.Center) {
        Canvas(Modifier.matchParentSize()) {
            val pad = spread.toPx()
            // The radius is half the longer side plus the spread. A 100×40 px box with 14 px of
            // spread gets a 64 px radius.
            val brush = Brush.radialGradient(
                listOf(color.copy(alpha = alpha), color.copy(alpha = 0f)),
                center = Offset(size.width / 2f, size.height / 2f),
                radius = maxOf(size.width, size.height) / 2f + pad,
            )
            // rounded rect grown by the spread, so the glow follows the
            // element's silhouette
            drawRoundRect(
                brush = brush,
                topLeft = Offset(-pad, -pad),
                size = Size(size.width + 2f * pad, size.height + 2f * pad),
                cornerRadius = CornerRadius(cornerRadius.toPx()),
            )
        }
        // Drawn after the Canvas, so content sits above the halo.
        content()
    }
}

/** Radial colour ember fading to transparent at [radius]. */
private fun brushAt(color: Color, radius: Float, origin: Offset, alpha: Float) =
    Brush.radialGradient(
        0f to color.copy(alpha = alpha),
        0.45f to color.copy(alpha = alpha * 0.5f),
        1f to color.copy(alpha = 0f),
        center = origin,
        radius = radius,
    )
