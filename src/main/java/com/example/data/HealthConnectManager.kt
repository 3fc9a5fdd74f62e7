package com.example.data

import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.permission.HealthPermission
import androidx.health.connect.client.records.ActiveCaloriesBurnedRecord
import androidx.health.connect.client.records.ExerciseSessionRecord
import androidx.health.connect.client.records.HeartRateRecord
import androidx.health.connect.client.records.Record
import androidx.health.connect.client.records.SleepSessionRecord
import androidx.health.connect.client.records.StepsRecord
import androidx.health.connect.client.records.TotalCaloriesBurnedRecord
import androidx.health.connect.client.records.WeightRecord
import androidx.health.connect.client.request.ReadRecordsRequest
import androidx.health.connect.client.time.TimeRangeFilter
import com.example.model.HealthData
import java.time.Instant
import java.time.ZoneId
import java.time.temporal.ChronoUnit

/**
 * Health Connect wrapper for steps, sleep, workouts, heart rate, calories and weight.
 *
 *  ▸ Records from every app are read in one query per type, and records that
 *    originate from Samsung Health (packageName = com.sec.android.app.shealth)
 *    are used exclusively whenever present; otherwise all records are used.
 *
 *  ▸ Daily reads cover the local day so far; the weekly read covers the
 *    trailing 7 days and reports per-day averages.
 *
 * Reads degrade gracefully (null, false or empty) if Health Connect is unavailable.
 */
class HealthConnectManager(private val context: Context) {

    /**
     * hasAllPermissions and grantedCount compare against this exact set, so it must match the
     * permissions requested.
     */
    val permissions: Set<String> = setOf(
        HealthPermission.getReadPermission(StepsRecord::class),
        HealthPermission.getReadPermission(SleepSessionRecord::class),
        HealthPermission.getReadPermission(ExerciseSessionRecord::class),
        HealthPermission.getReadPermission(HeartRateRecord::class),
        HealthPermission.getReadPermission(TotalCaloriesBurnedRecord::class),
        HealthPermission.getReadPermission(ActiveCaloriesBurnedRecord::class),
        HealthPermission.getReadPermission(WeightRecord::class),
    )

    // ── Samsung Health detection & intents ─────────────────────────────────

    /** True when Samsung Health is installed. */
    fun isSamsungHealthInstalled(): Boolean = runCatching {
        // getPackageInfo throws when the package is not found, which runCatching turns into false.
        context.packageManager.getPackageInfo(SAMSUNG_HEALTH_PACKAGE, 0)
    }.isSuccess

    /** Launch Samsung Health directly. null if the app isn't launchable here. */
    fun openSamsungHealthIntent(): Intent? = runCatching {
        context.packageManager.getLaunchIntentForPackage(SAMSUNG_HEALTH_PACKAGE)
            ?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }.getOrNull()

    companion object {
        const val SAMSUNG_HEALTH_PACKAGE = "com.sec.android.app.shealth"
    }

    /**
     * Prefer records that originate from Samsung Health; if it has written none for
     * the window, fall back to records from any other app. This is what makes
     * connected Samsung Health data automatically the one used.
     */
    private fun <T : Record> prioritizeSamsungHealth(records: List<T>): List<T> {
        // Matching is on the writing app's package name in the record metadata.
        val samsung = records.filter { it.metadata.dataOrigin.packageName == SAMSUNG_HEALTH_PACKAGE }
        // This is all or nothing per record type. One Samsung Health record drops every other
        // app's records of that type, even ones covering different hours.
        return samsung.ifEmpty { records }
    }

    // ── Availability & permissions ────────────────────────────────────────

    /** Health Connect SDK status == available. */
    fun isAvailable(): Boolean = runCatching {
        HealthConnectClient.getSdkStatus(context) == HealthConnectClient.SDK_AVAILABLE
    }.getOrDefault(false)

    /**
     * Health Connect exists on the device but needs an update/install from the
     * Play Store (SDK_UNAVAILABLE_PROVIDER_UPDATE_REQUIRED).
     */
    fun needsProviderUpdate(): Boolean = runCatching {
        HealthConnectClient.getSdkStatus(context) ==
            HealthConnectClient.SDK_UNAVAILABLE_PROVIDER_UPDATE_REQUIRED
    }.getOrDefault(false)

    /**
     * The best-available "permission settings" deep link. Tries, in order:
     *   1. (Android 14+) the HEALTH CONNECT health-permission manager, scoped to
     *      this app — `android.health.connect.action.MANAGE_HEALTH_PERMISSIONS`
     *      with EXTRA_PACKAGE_NAME set;
     *   2. the androidx.health manage-permissions action, scoped;
     *   3. Health Connect's own system settings activity;
     *   4. the Health Connect app's launch activity;
     *   5. null.
     */
    fun permissionsSettingsIntent(): Intent? = runCatching {
        val pm = context.packageManager

        // 1. Android 14 (API 34)+ — dedicated Health Connect permission manager.
        if (Build.VERSION.SDK_INT >= 34) {
            val hcPermissionManager = Intent("android.health.connect.action.MANAGE_HEALTH_PERMISSIONS")
                .putExtra(Intent.EXTRA_PACKAGE_NAME, context.packageName)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // Return an intent only if some activity resolves it; otherwise try the next option.
            if (pm.resolveActivity(hcPermissionManager, 0) != null) return@runCatching hcPermissionManager
        }

        // 2. androidx.health manage-permissions action, scoped to this app.
        val scoped = Intent("androidx.health.ACTION_MANAGE_HEALTH_PERMISSIONS")
            .putExtra(Intent.EXTRA_PACKAGE_NAME, context.packageName)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (pm.resolveActivity(scoped, 0) != null) return@runCatching scoped

        // 3. Health Connect's own settings screen.
        val hcSettings = Intent(HealthConnectClient.ACTION_HEALTH_CONNECT_SETTINGS)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (pm.resolveActivity(hcSettings, 0) != null) return@runCatching hcSettings

        // 4. Health Connect app's launch activity.
        pm.getLaunchIntentForPackage("com.google.android.apps.healthdata")
            ?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }.getOrNull()

    /** All health read permissions granted? Degrades to false. */
    suspend fun hasAllPermissions(): Boolean {
        val client = clientOrNull() ?: return false
        // A failure to query grants counts as nothing granted.
        val granted = runCatching { client.permissionController.getGrantedPermissions() }.getOrDefault(emptySet())
        return granted.containsAll(permissions)
    }

    /** How many of our read permissions are granted, out of how many requested. */
    suspend fun grantedCount(): Pair<Int, Int> {
        // Without a client, report 0 granted out of the full requested count.
        val client = clientOrNull() ?: return 0 to permissions.size
        val granted = runCatching { client.permissionController.getGrantedPermissions() }
            .getOrDefault(emptySet())
        // The intersection keeps grants outside our set from raising the count.
        return granted.intersect(permissions).size to permissions.size
    }

    /** True if this app holds ANY health permission. Degrades to false. */
    suspend fun hasAnyHealthPermission(): Boolean {
        val client = clientOrNull() ?: return false
        val granted = runCatching { client.permissionController.getGrantedPermissions() }
            .getOrDefault(emptySet())
        // Any grant counts here, including ones outside [permissions].
        return granted.isNotEmpty()
    }

    private fun clientOrNull(): HealthConnectClient? = runCatching {
        // getOrCreate is only called once the SDK reports available. Any exception also yields
        // null.
        if (isAvailable()) HealthConnectClient.getOrCreate(context) else null
    }.getOrNull()

    // ── Live reads ────────────────────────────────────────────────────────

    // Health Connect answers one page at a time; the page token is followed to the last page.
    private suspend fun <T : Record> safeRead(client: HealthConnectClient, request: ReadRecordsRequest<T>) =
        runCatching {
            val records = mutableListOf<T>()
            var page = request
            do {
                val response = client.readRecords(page)
                records += response.records
                page = ReadRecordsRequest(request.recordType, request.timeRangeFilter, request.dataOriginFilter,
                    request.ascendingOrder, request.pageSize, response.pageToken)
            } while (response.pageToken != null)
            records
        }.getOrDefault(emptyList())

    /**
     * Heart rate for today (local midnight until now): average BPM over the
     * available samples and the range (min–max).
     * null when Health Connect is unavailable or the computation fails.
     * If no BPM samples exist for the window these are 0s.
     */
    data class HeartRateToday(val bpm: Int, val min: Int, val max: Int)

    suspend fun readHeartRateToday(): HeartRateToday? = runCatching {
        // Because runCatching is inline, this return leaves readHeartRateToday itself, so an
        // unavailable client gives null rather than a zero reading.
        val client = clientOrNull() ?: return null
        val now = Instant.now()
        // "Today" begins at local midnight in the device's current zone.
        val startOfDay = now.atZone(ZoneId.systemDefault()).toLocalDate()
            .atStartOfDay(ZoneId.systemDefault()).toInstant()
        val filter = TimeRangeFilter.between(startOfDay, now)
        val records = prioritizeSamsungHealth(
            safeRead(client, ReadRecordsRequest(HeartRateRecord::class, timeRangeFilter = filter)),
        )
        // The min and max start at the Long extremes and are only read when count > 0, so these
        // values never reach the result.
        var sum = 0L; var count = 0; var minBpm = Long.MAX_VALUE; var maxBpm = Long.MIN_VALUE
        for (rec in records) for (s in rec.samples) {
            val b = s.beatsPerMinute
            // Zero and negative BPM samples are skipped; they are counted neither in the average
            // nor in the range.
            if (b > 0) { sum += b; count++; if (b < minBpm) minBpm = b; if (b > maxBpm) maxBpm = b }
        }
        // No positive samples today → 0,0,0 rather than null.
        if (count == 0) HeartRateToday(0, 0, 0) else HeartRateToday((sum / count).toInt(), minBpm.toInt(), maxBpm.toInt())
    }.getOrNull()

    /**
     * Read a snapshot of activity/sleep/workouts for today (local midnight until
     * now) from Health Connect, falling back to [fallback] for heart rate and
     * weight when there is no data.
     */
    suspend fun readToday(fallback: HealthData): HealthData? = runCatching {
        // Non-local return: an unavailable client makes readToday return null, not the fallback.
        val client = clientOrNull() ?: return null
        val now = Instant.now()
        val startOfDay = now.atZone(ZoneId.systemDefault()).toLocalDate()
            .atStartOfDay(ZoneId.systemDefault()).toInstant()
        val window = TimeRangeFilter.between(startOfDay, now)

        // STEPS — every step sample recorded today.
        val steps = prioritizeSamsungHealth(
            safeRead(client, ReadRecordsRequest(StepsRecord::class, timeRangeFilter = window)),
        ).sumOf { it.count.toInt() }

        // SLEEP — stage totals from sessions read from 10 hours before midnight that end after midnight.
        val sleepSessions = safeRead(
            client,
            ReadRecordsRequest(
                SleepSessionRecord::class,
                timeRangeFilter = TimeRangeFilter.between(startOfDay.minus(10, ChronoUnit.HOURS), now),
            ),
        )
        // Filter on end time first, then prefer Samsung Health. A Samsung session that ended
        // before midnight therefore cannot hide another app's session that overlaps today.
        val sleep = prioritizeSamsungHealth(sleepSessions.filter { it.endTime.isAfter(startOfDay) })
        // sessionMinutes only collects sessions that have no stage breakdown.
        var awake = 0; var rem = 0; var deep = 0; var light = 0; var sessionMinutes = 0
        for (session in sleep) {
            if (session.stages.isNotEmpty()) {
                for (st in session.stages) {
                    // Stage lengths are truncated to whole minutes. An end time before the start
                    // counts as 0 instead of subtracting.
                    val mins = ChronoUnit.MINUTES.between(st.startTime, st.endTime).toInt().coerceAtLeast(0)
                    when (st.stage) {
                        SleepSessionRecord.STAGE_TYPE_DEEP -> deep += mins
                        SleepSessionRecord.STAGE_TYPE_REM -> rem += mins
                        SleepSessionRecord.STAGE_TYPE_LIGHT -> light += mins
                        SleepSessionRecord.STAGE_TYPE_AWAKE,
                        SleepSessionRecord.STAGE_TYPE_OUT_OF_BED,
                        SleepSessionRecord.STAGE_TYPE_AWAKE_IN_BED -> awake += mins
                        else -> light += mins // unknown / generic sleeping → light
                    }
                }
            } else {
                // No stage breakdown — count full session length as sleep.
                sessionMinutes += ChronoUnit.MINUTES.between(session.startTime, session.endTime).toInt().coerceAtLeast(0)
            }
        }
        val asleep = deep + light + rem
        // Awake time is counted in the check but not in the total. If every staged minute rounds
        // to 0, the unstaged session length is used instead. If some sessions have stages,
        // unstaged sessions are left out. Example: deep 60, light 200, REM 90, awake 20 gives 350.
        val sleepMinutes = if (asleep + awake > 0) asleep else sessionMinutes

        // WORKOUTS — active minutes from exercise sessions today.
        val exercises = prioritizeSamsungHealth(
            safeRead(client, ReadRecordsRequest(ExerciseSessionRecord::class, timeRangeFilter = window)),
        )
        // The whole session length counts, even for a session that began before midnight.
        val activeMinutes = exercises.sumOf {
            ChronoUnit.MINUTES.between(it.startTime, it.endTime).toInt().coerceAtLeast(0)
        }

        // HEART RATE — average BPM across all samples today.
        val hrRecords = prioritizeSamsungHealth(
            safeRead(client, ReadRecordsRequest(HeartRateRecord::class, timeRangeFilter = window)),
        )
        var sumBpm = 0L; var bpmCount = 0
        var minBpm = Long.MAX_VALUE; var maxBpm = Long.MIN_VALUE
        for (rec in hrRecords) for (s in rec.samples) {
            val b = s.beatsPerMinute
            if (b > 0) {
                sumBpm += b; bpmCount++
                if (b < minBpm) minBpm = b
                if (b > maxBpm) maxBpm = b
            }
        }
        // Integer division truncates, e.g. sum 145 over 2 samples gives 72.
        val avgHr = if (bpmCount > 0) (sumBpm / bpmCount).toInt() else fallback.heartRateBpm

        // CALORIES — active burn today (falls back to total burn).
        var activeKcal = 0.0
        for (r in prioritizeSamsungHealth(
            safeRead(client, ReadRecordsRequest(ActiveCaloriesBurnedRecord::class, timeRangeFilter = window)),
        )) activeKcal += r.energy.inKilocalories
        // Total calories are read only when the active sum is not positive, so the two sources are
        // never added together.
        if (activeKcal <= 0.0) {
            for (r in prioritizeSamsungHealth(
                safeRead(client, ReadRecordsRequest(TotalCaloriesBurnedRecord::class, timeRangeFilter = window)),
            )) activeKcal += r.energy.inKilocalories
        }

        // WEIGHT — latest reading today, else keep fallback.
        val weightInWindow = prioritizeSamsungHealth(
            safeRead(client, ReadRecordsRequest(WeightRecord::class, timeRangeFilter = window)),
        ).maxByOrNull { it.time }?.weight?.inKilograms?.takeIf { it in 20.0..300.0 } ?: fallback.weightKg

        // Steps, sleep, active minutes and calories are overwritten even when zero. Only heart
        // rate and weight keep the fallback when there is no data.
        fallback.copy(
            steps = steps,
            sleepHours = sleepMinutes / 60,
            sleepMinutes = sleepMinutes % 60,
            awakeMinutes = awake,
            remMinutes = rem,
            lightMinutes = light,
            deepMinutes = deep,
            activeMinutes = activeMinutes,
            heartRateBpm = avgHr,
            minHeartRateBpm = if (bpmCount > 0) minBpm.toInt() else fallback.minHeartRateBpm,
            maxHeartRateBpm = if (bpmCount > 0) maxBpm.toInt() else fallback.maxHeartRateBpm,
            weightKg = weightInWindow,
            caloriesKcal = activeKcal.toInt(),
        )
    }.getOrNull()

    /**
     * Build a per-day average summary of the PAST 7 DAYS from Health Connect:
     * average daily steps, average nightly sleep and sleep-stage minutes,
     * average daily active minutes, average heart rate with its range, and
     * average daily calories, plus the latest weight. Falls back per-metric
     * to [fallback] so a partial connection never erases a signal.
     */
    suspend fun readLast7Days(fallback: HealthData): HealthData? = runCatching {
        // Non-local return: an unavailable client makes readLast7Days return null, not the
        // fallback.
        val client = clientOrNull() ?: return null
        val now = Instant.now()
        // This is a rolling 7 × 24 h window ending now, not seven calendar days.
        val window = TimeRangeFilter.between(now.minus(7, ChronoUnit.DAYS), now)

        // STEPS — every step sample recorded within the past 7 days.
        val stepRecords = prioritizeSamsungHealth(
            safeRead(client, ReadRecordsRequest(StepsRecord::class, timeRangeFilter = window)),
        )
        val totalSteps = stepRecords.sumOf { it.count.toInt() }
        // Always divides by 7, however many days have data. Example: 21000 steps recorded on 3
        // days gives 3000. A zero total keeps the fallback.
        val avgSteps = if (totalSteps > 0) totalSteps / 7 else fallback.steps

        // SLEEP — stage totals from sessions in the window.
        val sleepRecords = prioritizeSamsungHealth(
            safeRead(client, ReadRecordsRequest(SleepSessionRecord::class, timeRangeFilter = window)),
        )
        var totalDeep = 0; var totalLight = 0; var totalRem = 0; var totalAwake = 0
        var sessionsWithStages = 0
        for (session in sleepRecords) {
            if (session.stages.isNotEmpty()) {
                sessionsWithStages++
                for (st in session.stages) {
                    val mins = ChronoUnit.MINUTES.between(st.startTime, st.endTime).toInt().coerceAtLeast(0)
                    when (st.stage) {
                        SleepSessionRecord.STAGE_TYPE_DEEP -> totalDeep += mins
                        SleepSessionRecord.STAGE_TYPE_REM -> totalRem += mins
                        SleepSessionRecord.STAGE_TYPE_LIGHT -> totalLight += mins
                        SleepSessionRecord.STAGE_TYPE_AWAKE,
                        SleepSessionRecord.STAGE_TYPE_OUT_OF_BED,
                        SleepSessionRecord.STAGE_TYPE_AWAKE_IN_BED -> totalAwake += mins
                        else -> totalLight += mins
                    }
                }
            }
        }
        // Stages must exist and add up to positive minutes. Otherwise the per-stage fields keep
        // their fallbacks.
        val hasRealStages = sessionsWithStages > 0 && (totalDeep + totalLight + totalRem + totalAwake) > 0
        // Awake minutes are excluded from sleep time. Example: 2520 staged asleep minutes gives
        // 360 per night.
        val avgSleepMin = if (hasRealStages) (totalDeep + totalLight + totalRem) / 7
        else {
            // No stage data — use the full length of every session.
            val totalSleepMin = sleepRecords.sumOf {
                ChronoUnit.MINUTES.between(it.startTime, it.endTime).toInt().coerceAtLeast(0)
            }
            // The fallback is converted back to total minutes so it splits the same way as a
            // computed average.
            if (totalSleepMin > 0) totalSleepMin / 7
            else fallback.sleepHours * 60 + fallback.sleepMinutes
        }

        // WORKOUTS — active minutes from exercise sessions over the past 7 days.
        val exerciseRecords = prioritizeSamsungHealth(
            safeRead(client, ReadRecordsRequest(ExerciseSessionRecord::class, timeRangeFilter = window)),
        )
        val totalActiveMinutes = exerciseRecords.sumOf {
            ChronoUnit.MINUTES.between(it.startTime, it.endTime).toInt().coerceAtLeast(0)
        }
        val avgActiveMinutes = if (totalActiveMinutes > 0) totalActiveMinutes / 7 else fallback.activeMinutes

        // HEART RATE — average BPM across all samples over the past 7 days.
        val hrRecords = prioritizeSamsungHealth(
            safeRead(client, ReadRecordsRequest(HeartRateRecord::class, timeRangeFilter = window)),
        )
        var sumBpm = 0L; var bpmCount = 0; var minHr = Long.MAX_VALUE; var maxHr = Long.MIN_VALUE
        for (rec in hrRecords) for (s in rec.samples) {
            val b = s.beatsPerMinute
            if (b > 0) { sumBpm += b; bpmCount++; if (b < minHr) minHr = b; if (b > maxHr) maxHr = b }
        }
        val hasBpm = bpmCount > 0
        val avgHr = if (hasBpm) (sumBpm / bpmCount).toInt() else fallback.heartRateBpm

        // CALORIES — active burn over the past 7 days (falls back to total burn), averaged to daily.
        var totalKcal = 0.0
        for (r in prioritizeSamsungHealth(
            safeRead(client, ReadRecordsRequest(ActiveCaloriesBurnedRecord::class, timeRangeFilter = window)),
        )) totalKcal += r.energy.inKilocalories
        if (totalKcal <= 0.0) {
            for (r in prioritizeSamsungHealth(
                safeRead(client, ReadRecordsRequest(TotalCaloriesBurnedRecord::class, timeRangeFilter = window)),
            )) totalKcal += r.energy.inKilocalories
        }
        // Truncated after dividing, e.g. 13999.9 kcal gives 1999.
        val caloriesKcal = if (totalKcal > 0) (totalKcal / 7.0).toInt() else fallback.caloriesKcal

        // WEIGHT — latest reading inside the past 7 days, else keep fallback.
        val weight = prioritizeSamsungHealth(
            safeRead(client, ReadRecordsRequest(WeightRecord::class, timeRangeFilter = window)),
        ).maxByOrNull { it.time }?.weight?.inKilograms?.takeIf { it in 20.0..300.0 }
            ?: fallback.weightKg

        // Unlike readToday, every metric here falls back to [fallback] when it has no data.
        fallback.copy(
            sleepHours = avgSleepMin / 60,
            sleepMinutes = avgSleepMin % 60,
            awakeMinutes = if (hasRealStages) totalAwake / 7 else fallback.awakeMinutes,
            remMinutes = if (hasRealStages) totalRem / 7 else fallback.remMinutes,
            lightMinutes = if (hasRealStages) totalLight / 7 else fallback.lightMinutes,
            deepMinutes = if (hasRealStages) totalDeep / 7 else fallback.deepMinutes,
            heartRateBpm = avgHr,
            minHeartRateBpm = if (hasBpm) minHr.toInt() else fallback.minHeartRateBpm,
            maxHeartRateBpm = if (hasBpm) maxHr.toInt() else fallback.maxHeartRateBpm,
            weightKg = weight,
            caloriesKcal = caloriesKcal,
            steps = avgSteps,
            activeMinutes = avgActiveMinutes,
        )
    }.getOrNull()
}
