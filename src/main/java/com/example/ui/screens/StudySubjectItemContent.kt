/*
 * Builds a composable per-index lambda that draws the element, cast to SubjectItem, as a
 * SubjectCard padded 12 dp below, reporting the subject's id to onOpenSubject on click.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.model.SubjectItem
import com.example.ui.components.SubjectCard

/**
 * The click lambda is remembered against onOpenSubject and entry, so SubjectCard keeps one
 * instance across recompositions until either changes.
 */
fun StudySubjectItemContent(
    items: List<Any>,
    onOpenSubject: (String) -> Unit
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val entry = items[index] as SubjectItem
    val onClick = remember(onOpenSubject, entry) { { onOpenSubject(entry.id) } }
    SubjectCard(
        subject = entry,
        onClick = onClick,
        modifier = Modifier.padding(bottom = 12.dp)
    )
}
