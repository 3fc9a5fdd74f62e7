/*
 * Builds a composable per-index lambda that draws the element at that index as an AppUsageRow
 * padded 10 dp below.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.model.AppUsageItem

/**
 * The element must be an AppUsageItem, or the cast throws; an index outside the list throws too.
 */
fun ScreenTimeDetailItemContent(
    items: List<Any>
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val item = items[index] as AppUsageItem
    AppUsageRow(item, Modifier.padding(bottom = 10.dp))
}
