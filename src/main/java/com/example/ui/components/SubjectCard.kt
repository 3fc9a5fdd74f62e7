/*
 * Renders one study subject as a tappable card. The card shows an icon, title, session count,
 * three time-stat chips and up to two recent topics, over a faint drawing picked by the subject's
 * type. SubjectCard reads the accent colour from subject.type and passes it to NeonCard, to
 * SubjectMotifBackground (drawn in the card's overlay slot), to the icon ring and to each
 * SubjectStatChip. getSubjectIcon and SubjectMotifBackground both switch on the same SubjectType
 * constants, so a new constant needs a branch in each. Text colours come from StudentTheme.colors
 * and type styles from MaterialTheme.
 */
package com.example.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.filled.Calculate
import androidx.compose.material.icons.filled.Code
import androidx.compose.material.icons.filled.Eco
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.MenuBook
import androidx.compose.material.icons.filled.ScatterPlot
import androidx.compose.material.icons.filled.School
import androidx.compose.material.icons.filled.Science
import androidx.compose.material.icons.filled.Translate
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.model.SubjectItem
import com.example.model.SubjectType
import com.example.ui.theme.StudentTheme

/**
 * Builds the card from one SubjectItem and forwards taps to onClick. The test tag includes
 * subject.id, so two items with the same id would share a tag. The overlay lambda uses
 * matchParentSize, a Box-scope modifier that sizes the motif to the enclosing box without adding
 * to its measured size.
 */
@Composable
fun SubjectCard(
    subject: SubjectItem,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val colors = StudentTheme.colors
    // One accent value drives the card glow, the motif, the icon tint and the chip colours, so
    // they always match for a given type.
    val accent = subject.type.accentColor

    NeonCard(
        color = accent,
        modifier = modifier.testTag("subject_card_${subject.id}"),
        cornerRadius = 20.dp,
        glowAlpha = 0.13f,
        onClick = onClick,
        overlay = {
            SubjectMotifBackground(
                type = subject.type,
                color = accent,
                modifier = Modifier.matchParentSize()
            )
        }
    ) {
        // A SpaceBetween header places the icon-and-title group at the start and the chevron at
        // the opposite end.
        Column(modifier = Modifier.fillMaxWidth()) {
            // Header row: icon, title, chevron
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Subject Icon Ring
                    Box(
                        modifier = Modifier
                            .size(38.dp)
                            .clip(RoundedCornerShape(12.dp))
                            .background(accent.copy(alpha = 0.14f))
                            .border(1.dp, accent.copy(alpha = 0.25f), RoundedCornerShape(12.dp)),
                        contentAlignment = Alignment.Center
                    ) {
                        // The icon carries no content description, so screen readers skip it and
                        // the title text below gives the meaning.
                        Icon(
                            imageVector = getSubjectIcon(subject.type),
                            contentDescription = null,
                            tint = accent,
                            modifier = Modifier.size(20.dp)
                        )
                    }

                    Spacer(modifier = Modifier.width(12.dp))

                    Column {
                        Text(
                            text = subject.title,
                            style = MaterialTheme.typography.titleMedium,
                            fontWeight = FontWeight.Bold,
                            color = colors.textPrimary
                        )
                        // The count is shown exactly as stored, with no plural handling, so zero
                        // prints as "0".
                        Text(
                            text = "${subject.totalSessions} جلسه در این ماه",
                            style = MaterialTheme.typography.bodySmall,
                            color = colors.textSecondary,
                            fontSize = 11.sp
                        )
                    }
                }

                // The auto-mirrored arrow is flipped automatically when the layout direction is
                // right-to-left, matching the Persian labels.
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.KeyboardArrowLeft,
                    contentDescription = null,
                    tint = colors.textMuted,
                    modifier = Modifier.size(20.dp)
                )
            }

            // The three chips share the row width after two 8dp gaps by weight 1 : 1.2 : 1, which
            // gives the weekly chip 37.5% and each other chip 31.25%, since its value string is
            // the longest.
            Spacer(modifier = Modifier.height(16.dp))

            // Statistics grid row
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Today
                SubjectStatChip(
                    label = "امروز",
                    value = "${subject.minutesToday} دقیقه",
                    accentColor = accent,
                    modifier = Modifier.weight(1f)
                )
                // This Week
                SubjectStatChip(
                    label = "این هفته",
                    value = "${subject.minutesThisWeek / 60}h ${subject.minutesThisWeek % 60}m",
                    accentColor = accent,
                    modifier = Modifier.weight(1.2f)
                )
                // This Month
                SubjectStatChip(
                    label = "این ماه",
                    value = "${subject.minutesThisMonth / 60}h",
                    accentColor = accent,
                    modifier = Modifier.weight(1f)
                )
            }

            // Display topics if available
            if (subject.recentTopics.isNotEmpty()) {
                // This spacer sits inside the isNotEmpty check, so an empty topic list also
                // removes the 12dp gap and the card ends at the chips.
                Spacer(modifier = Modifier.height(12.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = "مباحث اخیر: ",
                        style = MaterialTheme.typography.labelSmall,
                        color = colors.textMuted,
                        fontSize = 10.sp
                    )
                    // At most the first two topics are shown, joined by a bullet; one topic prints
                    // alone with no separator, and maxLines = 1 keeps long names from growing the
                    // card.
                    Text(
                        text = subject.recentTopics.take(2).joinToString(" • "),
                        style = MaterialTheme.typography.bodySmall,
                        color = colors.textSecondary,
                        fontSize = 11.sp,
                        maxLines = 1
                    )
                }
            }
        }
    }
}

/**
 * Draws a rounded label-over-value tile. The caller's modifier is applied first, so the weight
 * from the row is kept, and clipping comes before the background so the fill follows the 12dp
 * corners.
 */
@Composable
private fun SubjectStatChip(
    label: String,
    value: String,
    accentColor: Color,
    modifier: Modifier = Modifier
) {
    val colors = StudentTheme.colors
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(12.dp))
            .background(colors.surfaceVariant.copy(alpha = 0.65f))
            .padding(horizontal = 8.dp, vertical = 6.dp)
    ) {
        Text(
            text = label,
            style = MaterialTheme.typography.labelSmall,
            color = colors.textMuted,
            fontSize = 10.sp
        )
        Text(
            text = value,
            style = MaterialTheme.typography.labelMedium,
            fontWeight = FontWeight.Bold,
            color = colors.textPrimary,
            fontSize = 12.sp
        )
    }
}

/**
 * Faint background motifs drawn for each subject
 */
@Composable
private fun SubjectMotifBackground(
    type: SubjectType,
    color: Color,
    modifier: Modifier = Modifier
) {
    // Positions are fractions of the canvas size, so each motif stays in the right-hand part of
    // the card at any width, while radii and line lengths use dp and keep a fixed physical size.
    Canvas(modifier = modifier) {
        val w = size.width
        val h = size.height
        // Every shape passes this value to color.copy, which replaces the accent's own alpha
        // rather than multiplying it.
        val faintAlpha = 0.045f

        when (type) {
            SubjectType.MATH -> {
                // Draw a geometric math whiteboard grid
                val step = 16.dp.toPx()
                // Vertical grid lines cover only the right 45% of the card. For example, with w =
                // 400px and a 32px step, x starts at 220 and runs 220, 252, 284, 316, 348, 380,
                // stopping before 412 passes 400.
                for (x in (w * 0.55f).toInt()..w.toInt() step step.toInt()) {
                    drawLine(
                        color = color.copy(alpha = faintAlpha),
                        start = Offset(x.toFloat(), 0f),
                        end = Offset(x.toFloat(), h),
                        strokeWidth = 1f
                    )
                }
                // Horizontal lines start at y = 0 but begin at the same 0.55w left edge, so the
                // grid stays confined to the right block.
                for (y in 0..h.toInt() step step.toInt()) {
                    drawLine(
                        color = color.copy(alpha = faintAlpha),
                        start = Offset(w * 0.55f, y.toFloat()),
                        end = Offset(w, y.toFloat()),
                        strokeWidth = 1f
                    )
                }
            }
            SubjectType.PHYSICS -> {
                // Orbitals: circles and ellipses representing atomic structures
                val centerX = w * 0.85f
                val centerY = h * 0.5f
                // Each topLeft is the centre minus half the oval's size, so both ovals share one
                // centre. The first is 100×50dp wide and the second 60×90dp tall, and together
                // they form a crossed orbit shape.
                drawOval(
                    color = color.copy(alpha = faintAlpha),
                    topLeft = Offset(centerX - 50.dp.toPx(), centerY - 25.dp.toPx()),
                    size = Size(100.dp.toPx(), 50.dp.toPx()),
                    style = Stroke(width = 1.5f)
                )
                drawOval(
                    color = color.copy(alpha = faintAlpha),
                    topLeft = Offset(centerX - 30.dp.toPx(), centerY - 45.dp.toPx()),
                    size = Size(60.dp.toPx(), 90.dp.toPx()),
                    style = Stroke(width = 1.5f)
                )
            }
            SubjectType.BIOLOGY -> {
                // Draw organic twisting vine shoot
                val path = Path().apply {
                    // The curve starts on the bottom edge at 0.65w and ends on the right edge at
                    // 0.2h. The two control points pull it up and then down, so it bends like an
                    // S.
                    moveTo(w * 0.65f, h)
                    cubicTo(
                        w * 0.75f, h * 0.3f,
                        w * 0.85f, h * 0.8f,
                        w, h * 0.2f
                    )
                }
                drawPath(
                    path = path,
                    color = color.copy(alpha = faintAlpha),
                    style = Stroke(width = 2f)
                )
                // No style is given, so the circle is filled, unlike the stroked shapes in most
                // other branches.
                drawCircle(
                    color = color.copy(alpha = faintAlpha),
                    radius = 12.dp.toPx(),
                    center = Offset(w * 0.88f, h * 0.35f)
                )
            }
            SubjectType.CHEMISTRY -> {
                // Draw interlocking hexagonal chemical bonds
                val cx = w * 0.85f
                val cy = h * 0.5f
                val r = 26.dp.toPx()
                val path = Path().apply {
                    // The loop runs 0..6, which gives seven points at 0°, 60°, … 360°. The last
                    // point equals the first and closes the hexagon without a close() call. The
                    // vertex at 0° lies directly right of the centre, so the top and bottom sides
                    // are flat.
                    for (i in 0..6) {
                        val angle = Math.toRadians((i * 60).toDouble())
                        val px = (cx + Math.cos(angle) * r).toFloat()
                        // Screen y grows downward, so positive sine moves points down. The hexagon
                        // is symmetric, so its shape does not change.
                        val py = (cy + r * Math.sin(angle)).toFloat()
                        if (i == 0) moveTo(px, py) else lineTo(px, py)
                    }
                }
                drawPath(
                    path = path,
                    color = color.copy(alpha = faintAlpha),
                    style = Stroke(width = 1.5f)
                )
                drawCircle(
                    color = color.copy(alpha = faintAlpha),
                    radius = 4.dp.toPx(),
                    center = Offset(cx, cy)
                )
            }
            SubjectType.LITERATURE -> {
                // Quill script line
                val path = Path().apply {
                    // The curve begins at 0.7h on the left, peaks toward the top through the first
                    // control point, dips through the second and ends at 0.3h on the right edge.
                    moveTo(w * 0.6f, h * 0.7f)
                    cubicTo(
                        w * 0.75f, h * 0.1f,
                        w * 0.85f, h * 0.9f,
                        w, h * 0.3f
                    )
                }
                drawPath(
                    path = path,
                    color = color.copy(alpha = faintAlpha),
                    style = Stroke(width = 2.5f)
                )
            }
            SubjectType.ENGLISH -> {
                // Translate linguistic bubble brackets
                val cx = w * 0.85f
                val cy = h * 0.5f
                drawCircle(
                    color = color.copy(alpha = faintAlpha),
                    radius = 35.dp.toPx(),
                    center = Offset(cx, cy),
                    style = Stroke(width = 1.5f)
                )
                // The oval's 70dp height equals the circle's diameter, so it touches the circle's
                // top and bottom and splits it with two curved brackets.
                drawOval(
                    color = color.copy(alpha = faintAlpha),
                    topLeft = Offset(cx - 18.dp.toPx(), cy - 35.dp.toPx()),
                    size = Size(36.dp.toPx(), 70.dp.toPx()),
                    style = Stroke(width = 1.5f)
                )
            }
            SubjectType.PROGRAMMING -> {
                // Code-like lines of alternating length
                val textStart = w * 0.7f
                // The four lines are 12dp apart below 0.2h. Odd rows are 75dp long and even rows
                // 50dp, so lengths run 75, 50, 75, 50 like ragged code.
                for (i in 1..4) {
                    val yPos = h * 0.2f + i * 12.dp.toPx()
                    val width = if (i % 2 == 0) 50.dp.toPx() else 75.dp.toPx()
                    drawLine(
                        color = color.copy(alpha = faintAlpha),
                        start = Offset(textStart, yPos),
                        end = Offset(textStart + width, yPos),
                        strokeWidth = 3f
                    )
                }
            }
            SubjectType.KONKUR -> {
                // Target Bullseye metrics
                val cx = w * 0.88f
                val cy = h * 0.5f
                // Three circles share one centre: two stroked rings at 40dp and 24dp, and a filled
                // 8dp dot.
                drawCircle(
                    color = color.copy(alpha = faintAlpha),
                    radius = 40.dp.toPx(),
                    center = Offset(cx, cy),
                    style = Stroke(width = 1.5f)
                )
                drawCircle(
                    color = color.copy(alpha = faintAlpha),
                    radius = 24.dp.toPx(),
                    center = Offset(cx, cy),
                    style = Stroke(width = 1.5f)
                )
                drawCircle(
                    color = color.copy(alpha = faintAlpha),
                    radius = 8.dp.toPx(),
                    center = Offset(cx, cy)
                )
            }
            SubjectType.OTHER -> {
                // The fallback type gets a single stroked ring at the same centre position as most
                // other branches.
                drawCircle(
                    color = color.copy(alpha = faintAlpha),
                    radius = 30.dp.toPx(),
                    center = Offset(w * 0.85f, h * 0.5f),
                    style = Stroke(width = 1.5f)
                )
            }
        }
    }
}

/**
 * Maps each subject type to a Material icon. The when is used as an expression with no else
 * branch, so these nine branches cover every SubjectType constant, and adding a constant fails to
 * compile until it is mapped here.
 */
private fun getSubjectIcon(type: SubjectType): ImageVector {
    return when (type) {
        SubjectType.MATH -> Icons.Filled.Calculate
        SubjectType.PHYSICS -> Icons.Filled.ScatterPlot
        SubjectType.BIOLOGY -> Icons.Filled.Eco
        SubjectType.CHEMISTRY -> Icons.Filled.Science
        SubjectType.LITERATURE -> Icons.Filled.Edit
        SubjectType.ENGLISH -> Icons.Filled.Translate
        SubjectType.PROGRAMMING -> Icons.Filled.Code
        SubjectType.KONKUR -> Icons.Filled.School
        SubjectType.OTHER -> Icons.Filled.MenuBook
    }
}
