/*
 * Holds one day's activity totals; the counts default to zero, sleep and steps default to null,
 * and hasAnyData defaults to false.
 */
package com.example.ui.screens

data class DayDetailData(
    val ymd: String,
    val focusMinutes: Int = 0,
    val studyMinutes: Int = 0,
    val phoneMinutes: Int = 0,
    val studySessions: Int = 0,
    val sleepMinutes: Int? = null,
    val steps: Int? = null,
    val hasAnyData: Boolean = false,
)
