package com.example.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.example.model.HealthData
import com.example.ui.components.NeonCard
import com.example.ui.faDouble
import com.example.ui.faDuration
import com.example.ui.faInt
import com.example.ui.theme.StudentTheme

/** Today's Health Connect figures: sleep and its stages, heart rate, activity and weight. */
@Composable
fun HealthDetailScreen(
    health: HealthData,
    onBack: () -> Unit,
    modifier: Modifier = Modifier
) {
    BackHandler(onBack = onBack)
    val c = StudentTheme.colors
    val bpm = { v: Int -> if (v > 0) "${faInt(v)} bpm" else "—" }

    LazyColumn(
        modifier = modifier.fillMaxSize().background(c.background).testTag("health_detail_screen"),
        contentPadding = PaddingValues(start = 20.dp, top = 16.dp, end = 20.dp, bottom = 100.dp)
    ) {
        item(key = "app_bar") { DetailAppBar("سلامت", "داده‌های امروز از Health Connect", onBack) }
        item(key = "sleep") {
            HealthSection("خواب", c.secondaryAccent) {
                StatRow(
                    "مدت خواب" to faDuration(health.sleepHours * 60 + health.sleepMinutes),
                    "امتیاز خواب" to faInt(health.sleepScore)
                )
                StatRow("بیداری" to faDuration(health.awakeMinutes), "REM" to faDuration(health.remMinutes))
                StatRow("سبک" to faDuration(health.lightMinutes), "عمیق" to faDuration(health.deepMinutes))
            }
        }
        item(key = "heart") {
            HealthSection("ضربان قلب", c.danger) {
                StatRow("فعلی" to bpm(health.heartRateBpm), "در استراحت" to bpm(health.restingHeartRateBpm))
                StatRow("کمینه" to bpm(health.minHeartRateBpm), "بیشینه" to bpm(health.maxHeartRateBpm))
            }
        }
        item(key = "activity") {
            HealthSection("فعالیت", c.success) {
                StatRow("قدم‌ها" to "${faInt(health.steps)} از ${faInt(health.stepsGoal)}")
                if (health.stepsGoal > 0) {
                    Spacer(Modifier.height(8.dp))
                    LinearProgressIndicator(
                        progress = { (health.steps.toFloat() / health.stepsGoal).coerceIn(0f, 1f) },
                        modifier = Modifier.fillMaxWidth().height(6.dp).clip(RoundedCornerShape(3.dp)),
                        color = c.success,
                        trackColor = c.surfaceVariant
                    )
                }
                StatRow(
                    "کالری" to "${faInt(health.caloriesKcal)} kcal",
                    "دقایق فعال" to faDuration(health.activeMinutes),
                    "آمادگی انرژی" to faInt(health.energyReadiness)
                )
                StatRow("وزن" to (health.weightKg?.let { "${faDouble(it)} kg" } ?: "—"))
            }
        }
    }
}

@Composable
private fun HealthSection(title: String, color: Color, content: @Composable () -> Unit) {
    NeonCard(color = color) {
        Column(Modifier.fillMaxWidth()) {
            SectionTitle(title)
            content()
        }
    }
    Spacer(Modifier.height(14.dp))
}
