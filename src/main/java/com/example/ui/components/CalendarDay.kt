/*
 * Describes one calendar cell: its day number, date key and three state flags.
 */
package com.example.ui.components

internal data class CalendarDay(
    val day: Int,
    val ymd: String,       // "yyyy-MM-dd"
    val isToday: Boolean,
    val hasData: Boolean,
    val isFuture: Boolean
)
