/*
 * Renders an About screen as one LazyColumn driven by the view model's uiState, which it collects
 * with lifecycle awareness. It asks the view model to load the About content once when it enters
 * composition. Each text slot prefers a non-blank value from aboutPayload and falls back to
 * built-in text, so the screen is complete even before or without a payload. The list runs in a
 * fixed order: an app bar, a hero card with loading and offline states, a feature list, and a
 * version footer. The system back gesture and the toolbar button both call the same onBack
 * callback.
 */
package com.example.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.ui.components.NeonCard
import com.example.ui.theme.StudentTheme
import com.example.viewmodel.StudentAppViewModel

/**
 * The modifier applies only to the outer LazyColumn; individual items build their own modifiers
 * from Modifier.
 */
@Composable
fun AboutScreen(
    viewModel: StudentAppViewModel,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Sends the system back press to onBack while this screen is composed, so it behaves the same
    // as the toolbar button.
    BackHandler(onBack = onBack)
    val colors = StudentTheme.colors
    // collectAsStateWithLifecycle only collects while the lifecycle is at least STARTED, so
    // updates made while the screen is in the background arrive when it returns.
    val state by viewModel.uiState.collectAsStateWithLifecycle()

    // Keyed on Unit, so loadAbout runs once each time this composable enters composition, not on
    // every recomposition.
    LaunchedEffect(Unit) {
        viewModel.loadAbout()
    }

    // Each entry is a two-element list of title then description, the same shape that payload
    // feats must have to pass the filter further down.
    val defaultFeatures = listOf(
        listOf("ثبت مطالعه و پیگیری دروس", "زمان مطالعه هر درس را مرحله‌به‌مرحله ثبت کن و روند پیشرفتت را ببین."),
        listOf("تمرکز با پومودورو", "جلسات تمرکز ۲۵ دقیقه‌ای با استراحت‌های هوشمند و حالت بدون مزاحمت."),
        listOf("گفتگو با هم‌دوره‌ای‌ها", "تجربه‌ها و پیشرفتت را با دانش‌آموزان دیگر به اشتراک بگذار."),
    )

    LazyColumn(
        modifier = modifier
            .fillMaxSize()
            .background(colors.background)
            .testTag("about_screen"),
        contentPadding = PaddingValues(start = 20.dp, top = 16.dp, end = 20.dp, bottom = 100.dp),
    ) {
        // Fixed string keys let LazyColumn keep each section's item state when the number of
        // feature rows changes.
        item(key = "app_bar") {
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                IconButton(
                    onClick = onBack,
                    modifier = Modifier
                        .size(40.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(colors.surfaceElevated)
                        .border(1.dp, colors.border, RoundedCornerShape(12.dp))
                        .testTag("back_button"),
                ) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "بازگشت", tint = colors.textPrimary, modifier = Modifier.size(20.dp))
                }
                Spacer(Modifier.width(14.dp))
                Text(
                    text = state.aboutPayload?.title?.ifBlank { null } ?: "درباره ما",
                    color = colors.textPrimary,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleLarge,
                )
            }
            Spacer(Modifier.height(20.dp))
        }

        item(key = "hero") {
            NeonCard(
                color = colors.primaryAccent,
                cornerRadius = 24.dp,
                glowAlpha = 0.16f,
            ) {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Box(
                        modifier = Modifier
                            .size(64.dp)
                            .clip(RoundedCornerShape(18.dp))
                            .background(colors.primaryAccent.copy(alpha = 0.12f))
                            .border(1.dp, colors.primaryAccent.copy(alpha = 0.3f), RoundedCornerShape(18.dp)),
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(Icons.Filled.AutoAwesome, contentDescription = null, tint = colors.primaryAccent, modifier = Modifier.size(30.dp))
                    }
                    Spacer(Modifier.height(14.dp))
                    Text(
                        text = "Focus Flow",
                        color = colors.textPrimary,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.headlineSmall,
                    )
                    Spacer(Modifier.height(8.dp))
                    // The spinner shows only when a load is running and no content of any kind
                    // exists. Once aboutText or aboutPayload is present, the text is shown even
                    // during a reload. For example, aboutLoading true with aboutText "x" shows
                    // "x".
                    if (state.aboutLoading && state.aboutText.isNullOrBlank() && state.aboutPayload == null) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(24.dp),
                            color = colors.primaryAccent,
                        )
                    } else {
                        // Fallback order is a non-blank payload body, then a non-blank aboutText,
                        // then the built-in paragraph.
                        Text(
                            text = state.aboutPayload?.body?.ifBlank { null }
                                ?: state.aboutText?.ifBlank { null }
                                ?: "Focus Flow برای دانش‌آموزانی ساخته شده که می‌خواهند زمان‌شان را هوشمندانه مدیریت کنند. با تایمر پومودورو تمرکز کن، زمان مطالعه هر درس را ثبت کن، سلامت و خواب‌ت را دنبال کن و در کنار هم‌دوره‌ای‌هات پیشرفت کن.",
                            color = colors.textSecondary,
                            lineHeight = 24.sp,
                            textAlign = TextAlign.Center,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }
                    // The offline notice goes below whichever body is showing and does not depend
                    // on loading state, so it can appear alongside built-in or previously loaded
                    // text.
                    if (!state.isOnline) {
                        Spacer(Modifier.height(10.dp))
                        Text(
                            text = "برای دریافت آخرین تغییرات به اینترنت وصل شو",
                            color = colors.warning,
                            fontWeight = FontWeight.Bold,
                            textAlign = TextAlign.Center,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
            }
            Spacer(Modifier.height(20.dp))
        }

        item(key = "features_title") {
            Text("امکانات و قابلیت‌ها", color = colors.textPrimary, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
            Spacer(Modifier.height(12.dp))
        }

        // A payload feature is kept only if it has at least two elements and a non-blank first
        // one. If the payload or feats is null, or nothing survives the filter, defaultFeatures is
        // used. For example, [["A","b"],["","c"],["D"]] keeps only ["A","b"]. Elements beyond the
        // second are ignored.
        val features = state.aboutPayload?.feats?.filter { it.size >= 2 && it[0].isNotBlank() }?.takeIf { it.isNotEmpty() } ?: defaultFeatures
        // Keys come from position, so "feat_0" is whichever feature is currently first, and a
        // changed payload reuses keys by index.
        items(features.size, key = { "feat_$it" }) { i ->
            val feat = features[i]
            val title = feat.getOrNull(0) ?: ""
            val desc = feat.getOrNull(1) ?: ""
            // Colour and icon cycle by index modulo 3. Indices 0 and 3 get primaryAccent with
            // CheckCircle, 1 and 4 get focusPurple with AutoAwesome, and 2 and 5 get
            // secondaryAccent with Star.
            val iconColor = when (i % 3) {
                0 -> colors.primaryAccent
                1 -> colors.focusPurple
                else -> colors.secondaryAccent
            }
            // Modifier order matters here. The 10dp bottom padding comes before clip and
            // background, so the gap sits outside the card. The 14dp padding after the border
            // insets the content inside it.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 10.dp)
                    .clip(RoundedCornerShape(16.dp))
                    .background(colors.surfaceElevated)
                    .border(1.dp, colors.border, RoundedCornerShape(16.dp))
                    .padding(14.dp),
            ) {
                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
                    Box(
                        modifier = Modifier
                            .size(36.dp)
                            .clip(RoundedCornerShape(10.dp))
                            .background(iconColor.copy(alpha = 0.12f)),
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(
                            when (i % 3) {
                                0 -> Icons.Filled.CheckCircle
                                1 -> Icons.Filled.AutoAwesome
                                else -> Icons.Filled.Star
                            },
                            contentDescription = null,
                            tint = iconColor,
                            modifier = Modifier.size(18.dp),
                        )
                    }
                    Spacer(Modifier.width(12.dp))
                    // weight(1f) gives the text column the row width left after the 36dp icon box
                    // and the 12dp spacer, so long text wraps instead of pushing past the card
                    // edge.
                    Column(modifier = Modifier.weight(1f)) {
                        Text(title, color = colors.textPrimary, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
                        // The filter only checks the title, so a payload feature can have a blank
                        // description. In that case the description and its spacer are both
                        // skipped.
                        if (desc.isNotBlank()) {
                            Spacer(Modifier.height(4.dp))
                            Text(desc, color = colors.textSecondary, fontSize = 12.sp, lineHeight = 20.sp, style = MaterialTheme.typography.bodySmall)
                        }
                    }
                }
            }
        }

        item(key = "footer") {
            Spacer(Modifier.height(14.dp))
            // A null or blank payload version falls back to the built-in version string, which is
            // then placed into the footer sentence.
            val version = state.aboutPayload?.version?.ifBlank { null } ?: "۱.۰.۰"
            Text(
                text = "نسخه $version • ساخته‌شده با ❤ برای دانش‌آموزان ایرانی",
                color = colors.textMuted,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.labelSmall,
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}
