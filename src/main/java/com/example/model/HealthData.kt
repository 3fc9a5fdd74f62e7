/*
 * Holds sleep, heart-rate, activity, readiness and weight readings as one immutable value with
 * data-class equality and copy.
 */
package com.example.model

/**
 * Every field defaults to zero except stepsGoal, which defaults to 8000, and weightKg, which is
 * null when no weight is given.
 */
data class HealthData(
    val sleepHours: Int = 0,
    val sleepMinutes: Int = 0,
    val sleepScore: Int = 0,
    val awakeMinutes: Int = 0,
    val remMinutes: Int = 0,
    val lightMinutes: Int = 0,
    val deepMinutes: Int = 0,
    val heartRateBpm: Int = 0,
    val restingHeartRateBpm: Int = 0,
    val minHeartRateBpm: Int = 0,
    val maxHeartRateBpm: Int = 0,
    val steps: Int = 0,
    val stepsGoal: Int = 8000,
    val caloriesKcal: Int = 0,
    val activeMinutes: Int = 0,
    val energyReadiness: Int = 0,
    val weightKg: Double? = null
)
