/*
 * Holds a total in minutes, a list of top app stats and a peak hour.
 */
package com.example.data

data class ScreenTimeSnapshot(
    val totalMinutes: Int,
    val topApps: List<TopAppStat>,
    val peakHour: Int,
)
