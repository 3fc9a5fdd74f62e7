/*
 * Draws one subject chip in a lazy list, picking the subject by index and styling it from shared
 * selection state. A tap selects that subject, clears any custom title, sets showAddSubject to
 * false and moves the step to 2, mirroring the custom-subject action but with the title cleared
 * instead of set.
 */
package com.example.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.model.SubjectType
import com.example.ui.theme.StudentColors

internal class SubjectItemContent(
    private val items: List<SubjectType>,
    private val colors: StudentColors,
    private val selectedSubject: MutableState<SubjectType>,
    private val selectedCustomTitle: MutableState<String?>,
    private val showAddSubject: MutableState<Boolean>,
    private val step: MutableIntState,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val subjectType = items[index]
        // A chip is selected only when no custom title is set, so after a custom pick sets OTHER
        // plus a title, the OTHER chip stays unselected.
        val isSelected = subjectType == selectedSubject.value && selectedCustomTitle.value == null
        val accentColor = subjectType.accentColor
        // Selected chips use a 16%-alpha tint of the accent colour, and the others fall back to
        // theme colours.
        val bgColor = if (isSelected) accentColor.copy(alpha = 0.16f) else colors.surfaceVariant
        val borderColor = if (isSelected) accentColor else colors.border

        // Padding comes after clickable, so the padded area is part of the touch target.
        Box(
            modifier =
                Modifier
                    .clip(RoundedCornerShape(14.dp))
                    .background(bgColor)
                    .border(1.dp, borderColor, RoundedCornerShape(14.dp))
                    .clickable {
                        selectedSubject.value = subjectType
                        // Clearing the title is what lets isSelected turn true for this chip.
                        selectedCustomTitle.value = null
                        showAddSubject.value = false
                        step.intValue = 2
                    }.padding(horizontal = 14.dp, vertical = 9.dp)
                    .testTag("subject_chip_${subjectType.name}"),
            contentAlignment = Alignment.Center,
        ) {
            // Colour and weight follow the same selection flag as the background and border.
            Text(
                text = subjectType.shortName,
                color = if (isSelected) accentColor else colors.textSecondary,
                fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium,
                style = androidx.compose.material3.MaterialTheme.typography.labelMedium,
            )
        }
    }
}
