/*
 * Draws the full-screen timer for one focus session from a FocusState snapshot plus an
 * elapsed-minute count. Every button and the system back gesture only invoke caller-supplied
 * callbacks, so nothing on screen changes until the caller passes a new FocusState. From that
 * state the screen derives three things: a countdown ring, an mm:ss readout and a slow breathing
 * scale on the dial. The bottom area switches between live session controls and a finish panel.
 * Which one appears depends on whether the session just completed or was stopped early.
 */
package com.example.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.EaseInOutSine
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PauseCircle
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Security
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.model.FocusState

@Composable
fun ActiveFocusScreen(
    focusState: FocusState,
    onTogglePause: () -> Unit,
    onAddFiveMinutes: () -> Unit,
    onStopSession: () -> Unit,
    onExitFocus: () -> Unit,
    onStartNextSession: () -> Unit = {},
    elapsedMinutes: Int = 0,           // دقیقه‌های واقعاً گذشته (برای نمایش در حالت stop شده)
    modifier: Modifier = Modifier
) {
    // True only when some minutes were recorded, the session did not finish on its own, and it is
    // no longer running. For example, elapsedMinutes = 12, justCompleted = false and isRunning =
    // false gives true, which shows the finish panel with the stopped wording. Because
    // elapsedMinutes defaults to 0, a caller that never passes it never reaches this stopped-early
    // branch.
    val isStoppedEarly = elapsedMinutes > 0 && !focusState.justCompleted && !focusState.isRunning
    // ─── Lock system back button ───
    BackHandler {
        // While the timer is running, back behaves exactly like the stop button; otherwise it
        // leaves the screen through onExitFocus. The BackHandler consumes the gesture, so back
        // never simply pops this screen without one of these two callbacks.
        if (focusState.isRunning) {
            onStopSession()
        } else {
            onExitFocus()
        }
    }

    // ─── Circle Progress Logic ───
    val totalSeconds = focusState.plannedMinutes.times(60).coerceAtLeast(1)
    // coerceAtLeast(1) on the line above keeps the divisor non-zero when plannedMinutes is 0. For
    // plannedMinutes = 25 the total is 1500 seconds.
    val remainingSeconds = focusState.remainingSeconds
    // Splits remaining seconds into zero-padded minutes and seconds, so 900 becomes "15:00" and 65
    // becomes "01:05".
    val formattedTime = String.format("%02d:%02d", remainingSeconds / 60, remainingSeconds % 60)
    // Fraction of the planned time still left, clamped to 0..1. With 900 of 1500 seconds left,
    // progress is 0.6. If remaining time ever exceeds the planned total, the ring just stays full.
    val progress = (remainingSeconds.toFloat() / totalSeconds.toFloat()).coerceIn(0f, 1f)

    // ─── Animations: Breathing Glow Scale ───
    val infiniteTransition = rememberInfiniteTransition(label = "breathing")
    // Oscillates between 0.98 and 1.02, taking 3.5 s each way and then reversing. The transition
    // keeps running while paused; only its use in the dial's graphicsLayer is switched off.
    val breathScale by infiniteTransition.animateFloat(
        initialValue = 0.98f,
        targetValue = 1.02f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 3500, easing = EaseInOutSine),
            repeatMode = RepeatMode.Reverse
        ),
        label = "breathScale"
    )

    // Status and navigation bar padding come before the 24 dp content padding, so the content
    // clears the system bars with that margin on top.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(
                brush = Brush.verticalGradient(
                    colors = listOf(Color(0xFF090D16), Color(0xFF0F1523), Color(0xFF0B0E14))
                )
            )
            .statusBarsPadding()
            .navigationBarsPadding()
            .padding(24.dp)
            .testTag("active_focus_screen"),
        contentAlignment = Alignment.Center
    ) {
        // SpaceBetween pins the header to the top, the dial to the middle and the controls to the
        // bottom, whatever the screen height.
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // ─── Top Toolbar: Lock Status ───
            Column(
                modifier = Modifier.padding(top = 12.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Lock Badge
                Row(
                    modifier = Modifier
                        .clip(RoundedCornerShape(20.dp))
                        .background(Color(0xFF162033))
                        .border(1.dp, Color(0xFF22324F), RoundedCornerShape(20.dp))
                        .padding(horizontal = 14.dp, vertical = 7.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The icon is decorative, so it has a null contentDescription and screen
                    // readers announce only the badge text.
                    Icon(
                        imageVector = Icons.Filled.Security,
                        contentDescription = null,
                        modifier = Modifier.size(15.dp),
                        tint = Color(0xFF60A5FA)
                    )
                    Spacer(modifier = Modifier.width(6.dp))
                    Text(
                        text = "Focus Shield • اعلان‌ها خاموش • تمرکز عمیق",
                        color = Color(0xFFE2E8F0),
                        fontSize = 11.sp,
                        style = MaterialTheme.typography.labelSmall
                    )
                }
                Spacer(modifier = Modifier.height(16.dp))
                
                // Subject title
                Text(
                    text = focusState.selectedSubject.title,
                    color = Color.White,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium
                )
                Spacer(modifier = Modifier.height(4.dp))
                // Both numbers are read straight from FocusState; this screen never computes or
                // advances the session count.
                Text(
                    text = "جلسه ${focusState.currentSessionNumber} از ${focusState.totalSessionsGoal}",
                    color = Color(0xFF94A3B8),
                    fontSize = 12.sp,
                    style = MaterialTheme.typography.bodySmall
                )
            }

            // ─── Center Dial with Breathing Effect ───
            Box(
                modifier = Modifier
                    .size(280.dp)
                    .graphicsLayer {
                        // The scale is applied in the layer block, which reads breathScale there.
                        // Each animation frame therefore updates only the layer instead of
                        // recomposing the dial. A paused session holds the dial at its natural
                        // size.
                        if (!focusState.isPaused) {
                            scaleX = breathScale
                            scaleY = breathScale
                        } else {
                            // Both axes are reset explicitly so the dial stops at exactly 1.0
                            // rather than at whatever scale the animation last produced.
                            scaleX = 1.0f
                            scaleY = 1.0f
                        }
                    },
                contentAlignment = Alignment.Center
            ) {
                // Background track & progress canvas
                Canvas(modifier = Modifier.fillMaxSize().padding(14.dp)) {
                    // The stroke is centred on the circle's edge, so half its width lies outside
                    // the canvas bounds. The 14 dp canvas padding leaves room for that 6 dp
                    // overhang inside the 280 dp box.
                    val strokeWidth = 12.dp.toPx()
                    drawCircle(
                        color = Color(0xFF1E293B),
                        style = Stroke(width = strokeWidth)
                    )
                    // Starting at -90° puts the arc's origin at 12 o'clock, and it sweeps
                    // clockwise by 360 × progress. With progress 0.6 the arc covers 216°, and the
                    // ring shrinks toward empty as time runs down.
                    drawArc(
                        brush = Brush.sweepGradient(
                            colors = listOf(Color(0xFF6366F1), Color(0xFF38BDF8), Color(0xFF6366F1))
                        ),
                        startAngle = -90f,
                        sweepAngle = 360f * progress,
                        useCenter = false,
                        style = Stroke(width = strokeWidth, cap = StrokeCap.Round)
                    )
                }

                // Content text inside dial
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Center
                ) {
                    // The dial label and its colour both switch on isPaused, matching the
                    // graphicsLayer branch that freezes the breathing scale.
                    Text(
                        text = if (focusState.isPaused) "متوقف شده" else "تمرکز",
                        color = if (focusState.isPaused) Color(0xFFFBBF24) else Color(0xFF94A3B8),
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Medium,
                        style = MaterialTheme.typography.labelMedium
                    )
                    Spacer(modifier = Modifier.height(6.dp))
                    // Shows the mm:ss string computed above, which follows remainingSeconds rather
                    // than the ring's clamped progress.
                    Text(
                        text = formattedTime,
                        color = Color.White,
                        fontSize = 54.sp,
                        fontWeight = FontWeight.Bold,
                        lineHeight = 60.sp,
                        style = MaterialTheme.typography.displayLarge
                    )
                    Spacer(modifier = Modifier.height(6.dp))
                    // Shows the planned length, which is also the denominator of the ring's
                    // progress.
                    Text(
                        text = "از ${focusState.plannedMinutes} دقیقه",
                        color = Color(0xFF64748B),
                        fontSize = 12.sp,
                        style = MaterialTheme.typography.labelSmall
                    )
                }
            }

            // ─── Bottom Interactive Controls ───
            Column(
                modifier = Modifier.padding(bottom = 16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Live controls appear only while the session has neither completed nor been
                // stopped early; either of those flags switches to the finish panel. A running or
                // paused session with elapsedMinutes = 0 always lands in this first branch.
                if (!focusState.justCompleted && !isStoppedEarly) {
                    // حالت عادی — دکمه‌های کنترل جلسه
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(24.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // 1. Add 5 Mins button
                        IconButton(
                            onClick = onAddFiveMinutes,
                            modifier = Modifier
                                .size(54.dp)
                                .clip(CircleShape)
                                .background(Color(0xFF1E293B))
                                .border(1.dp, Color(0xFF334155), CircleShape)
                                .testTag("add_5_mins_button")
                        ) {
                            // The +5 label is all this button shows. Extending the time is left to
                            // onAddFiveMinutes, and the ring and readout change only when the
                            // caller sends an updated FocusState.
                            Text(
                                text = "+5",
                                color = Color.White,
                                fontWeight = FontWeight.Bold,
                                fontSize = 15.sp
                            )
                        }

                        // 2. Play/Pause Button
                        Box(
                            modifier = Modifier
                                .size(80.dp)
                                .clip(CircleShape)
                                .background(Color(0xFF6366F1))
                                .clickable { onTogglePause() }
                                .testTag("pause_resume_button"),
                            contentAlignment = Alignment.Center
                        ) {
                            // Both the glyph and the spoken description flip with isPaused, so the
                            // button offers resume while paused and pause otherwise.
                            Icon(
                                imageVector = if (focusState.isPaused) Icons.Filled.PlayArrow else Icons.Filled.Pause,
                                contentDescription = if (focusState.isPaused) "ادامه" else "توقف موقت",
                                modifier = Modifier.size(36.dp),
                                tint = Color.White
                            )
                        }

                        // 3. Overall End Session Button
                        IconButton(
                            onClick = onStopSession,
                            modifier = Modifier
                                .size(54.dp)
                                .clip(CircleShape)
                                .background(Color(0xFF1E293B))
                                .border(1.dp, Color(0xFF334155), CircleShape)
                                .testTag("end_focus_button")
                        ) {
                            // The stop button and the system back gesture while running both call
                            // onStopSession.
                            Icon(
                                imageVector = Icons.Filled.Stop,
                                contentDescription = "پایان تمرکز",
                                modifier = Modifier.size(20.dp),
                                tint = Color(0xFFCBD5E1)
                            )
                        }
                    }

                    // Spacing plus a fixed motivational quote, shown only while the session
                    // controls are visible.
                    Spacer(modifier = Modifier.height(26.dp))
                    // Good Message
                    Text(
                        text = "«تمرکز امروز، موفقیت فرداست»",
                        color = Color(0xFF94A3B8),
                        fontSize = 12.sp,
                        style = MaterialTheme.typography.bodySmall
                    )
                } else {
                    // حالت stop شده یا کامل شده
                    // Status Badge
                    Row(
                        modifier = Modifier
                            .clip(RoundedCornerShape(18.dp))
                            .background(
                                if (focusState.justCompleted) Color(0xFF102B1E) else Color(0xFF2B1A12)
                            )
                            .border(
                                1.dp,
                                if (focusState.justCompleted) Color(0xFF10B981) else Color(0xFFF59E0B),
                                RoundedCornerShape(18.dp)
                            )
                            .padding(horizontal = 18.dp, vertical = 10.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Every colour and icon in this badge is picked by justCompleted alone, so
                        // completed and stopped-early sessions share the badge layout but use
                        // different palettes.
                        Icon(
                            imageVector = if (focusState.justCompleted) Icons.Filled.CheckCircle else Icons.Filled.PauseCircle,
                            contentDescription = null,
                            modifier = Modifier.size(20.dp),
                            tint = if (focusState.justCompleted) Color(0xFF10B981) else Color(0xFFFBBF24)
                        )
                        Spacer(modifier = Modifier.width(10.dp))
                        // A completed session reports plannedMinutes, while a stopped one reports
                        // elapsedMinutes. For example, a 25-minute plan stopped after 12 minutes
                        // shows 12, and the same plan run to completion shows 25.
                        Text(
                            text = if (focusState.justCompleted)
                                "جلسه کامل شد! ${focusState.plannedMinutes} دقیقه تمرکز ثبت شد ✓"
                            else
                                "جلسه متوقف شد — $elapsedMinutes دقیقه تمرکز ثبت شد",
                            color = if (focusState.justCompleted) Color(0xFF6EE7B7) else Color(0xFFFDE68A),
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }

                    // Separates the status badge from the two full-width action buttons below it.
                    Spacer(modifier = Modifier.height(22.dp))

                    // Action Buttons for finish screen
                    // 1. Next Session Quick Start
                    Button(
                        onClick = onStartNextSession,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(52.dp)
                            .testTag("start_next_session_button"),
                        shape = RoundedCornerShape(16.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = Color(0xFF6366F1),
                            contentColor = Color.White
                        )
                    ) {
                        // The label shows currentSessionNumber as given. What the next session's
                        // number will be depends entirely on how the caller updates state after
                        // onStartNextSession.
                        Icon(Icons.Filled.PlayArrow, contentDescription = null, modifier = Modifier.size(20.dp))
                        Spacer(modifier = Modifier.width(8.dp))
                        Text(
                            "شروع جلسه بعدی (${focusState.currentSessionNumber} از ${focusState.totalSessionsGoal})",
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }

                    // Gap between the primary next-session button and the secondary exit button.
                    Spacer(modifier = Modifier.height(10.dp))

                    // 2. Back to Home (در حالت stopped: ذخیره و بازگشت)
                    OutlinedButton(
                        onClick = onExitFocus,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(46.dp)
                            .testTag("back_to_home_from_focus"),
                        shape = RoundedCornerShape(14.dp),
                        colors = ButtonDefaults.outlinedButtonColors(
                            contentColor = Color(0xFF94A3B8)
                        )
                    ) {
                        // The wording differs for completed and stopped sessions, but both cases
                        // invoke the same onExitFocus callback.
                        Text(
                            if (focusState.justCompleted) "بازگشت به خانه" else "بازگشت به خانه و ثبت نتیجه",
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
            }
        }
    }
}
