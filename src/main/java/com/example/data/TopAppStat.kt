/*
 * A plain holder for an app's package name, label and minutes, without JSON annotations.
 */
package com.example.data

data class TopAppStat(
    val packageName: String,
    val label: String,
    val minutes: Int
)
