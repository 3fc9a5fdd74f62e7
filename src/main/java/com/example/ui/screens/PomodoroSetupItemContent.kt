/*
 * Produces the per-index content lambda for a lazy list of subject chips. Each call reads
 * items[index], so the index must be within the list, and compares that subject with
 * selectedSubject by equality. The chip is a rounded box whose background, border, text color and
 * font weight switch between the subject's accent color and the theme colors, depending on that
 * comparison. A tap only reports the subject through onSelectSubject, so the chip changes its look
 * only when the caller passes a new selectedSubject. Each chip carries a test tag built from the
 * subject's name.
 */
package com.example.ui.screens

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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.model.SubjectType
import com.example.ui.theme.StudentColors

/** Builds the lazy item content that renders one selectable subject chip. */
fun pomodoroSetupItemContent(
            items: List<SubjectType>,
            selectedSubject: SubjectType,
            colors: StudentColors,
            onSelectSubject: (SubjectType) -> Unit,
        ): @Composable LazyItemScope.(Int) -> Unit = { index ->
                val subject = items[index]
                val isSelected = subject == selectedSubject
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(14.dp))
                        .background(
                            if (isSelected) subject.accentColor.copy(alpha = 0.16f) else colors.surfaceVariant,
                        )
                        .border(
                            1.dp,
                            if (isSelected) subject.accentColor else colors.border,
                            RoundedCornerShape(14.dp),
                        )
                        .clickable { onSelectSubject(subject) }
                        .padding(horizontal = 14.dp, vertical = 8.dp)
                        .testTag("focus_subj_${subject.name}"),
                    contentAlignment = Alignment.Center,
                ) {
                    // Shows the subject's short name. When the chip is selected, the text uses the
                    // full accent color in bold, while the background uses the same accent at 16%
                    // alpha.
                    Text(
                        text = subject.shortName,
                        color = if (isSelected) subject.accentColor else colors.textSecondary,
                        fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium,
                        style = MaterialTheme.typography.labelMedium,
                    )
                }
        }
