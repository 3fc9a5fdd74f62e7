/*
 * Immutable record of one app's usage time, category and percentage share.
 */
package com.example.model

data class AppUsageItem(
    val name: String,
    val category: String,
    val minutes: Int,
    val percentage: Float
)
