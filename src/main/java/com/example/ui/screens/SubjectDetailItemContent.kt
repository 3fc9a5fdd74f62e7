/*
 * Builds a composable per-index lambda that casts the element to StudyLogEntry and draws it with
 * StudyLogItem, padded 8 dp below; any other element type makes the cast throw.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.model.StudyLogEntry

fun SubjectDetailItemContent(
    items: List<Any>
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val log = items[index] as StudyLogEntry
    StudyLogItem(
        log = log,
        modifier = Modifier.padding(bottom = 8.dp)
    )
}
