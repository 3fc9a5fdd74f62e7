/*
 * Draws one selectable subject chip for a lazy list row. The subject at the index is compared with
 * the selected subject, and that match switches the chip's fill, border, text weight and text
 * color to the subject's accent. Tapping the chip passes that subject to the selection callback.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.model.SubjectType
import com.example.ui.theme.StudentColors

internal class SimpleTimerSubjectItem(
    private val items: List<SubjectType>,
    private val selectedSubject: SubjectType,
    private val colors: StudentColors,
    private val onSelectSubject: (SubjectType) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Throws if index is outside items.
        val subj = items[index]
        val isSelected = subj == selectedSubject
        // A selected chip is filled with its accent at 16% opacity, and any other chip uses the
        // theme's surface variant.
        val bg = if (isSelected) subj.accentColor.copy(alpha = 0.16f) else colors.surfaceVariant
        val border = if (isSelected) subj.accentColor else colors.border
        // The click handler is remembered per callback and subject ordinal, so recomposition
        // reuses it unless one of those changes.
        val onClick = remember(onSelectSubject, subj.ordinal) { SimpleTimerSubjectClick(onSelectSubject, subj) }
        // Clip comes before background, so the fill follows the 14dp corners. Padding comes last,
        // so it sits inside the bordered, clickable area.
        Box(modifier = Modifier.clip(RoundedCornerShape(14.dp)).background(bg).border(1.dp, border, RoundedCornerShape(14.dp)).clickable(onClick = onClick).padding(horizontal = 14.dp, vertical = 10.dp), contentAlignment = Alignment.TopStart) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text(text = subj.title, style = MaterialTheme.typography.labelMedium, fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal, color = if (isSelected) subj.accentColor else colors.textPrimary)
            }
        }
    }
}
