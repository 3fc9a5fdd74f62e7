/*
 * Renders one selectable chip for a user-defined subject title in a lazy list and, on tap, records
 * that choice in Compose state owned by the caller. The class holds the title list, the colors and
 * four mutable states. invoke reads one title by index and takes its selected look from
 * selectedCustomTitle. The click handler writes all four states together.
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

/**
 * The states are passed in rather than created here, so every chip built from one instance reads
 * and writes the same values, and the caller sees each change.
 */
internal class ManualStudySubjectItem(
    private val items: List<String>,
    private val colors: StudentColors,
    private val selectedCustomTitle: MutableState<String?>,
    private val selectedSubject: MutableState<SubjectType>,
    private val showAddSubject: MutableState<Boolean>,
    private val step: MutableIntState,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
            // index must lie in 0 until items.size, or the lookup throws
            // IndexOutOfBoundsException.
            val title = items[index]
                                    // A null selection matches no title, so no chip is selected;
                                    // if items holds the same title twice, both chips show as
                                    // selected.
                                    val isSelected = title == selectedCustomTitle.value
                                    // Clipping comes before background so the fill stays inside
                                    // the 14.dp corners, and clickable comes before padding so the
                                    // padded area can be tapped too.
                                    Box(
                                        modifier = Modifier
                                            .clip(RoundedCornerShape(14.dp))
                                            .background(if (isSelected) colors.secondaryAccent.copy(alpha = 0.16f) else colors.surfaceVariant)
                                            .border(
                                                1.dp,
                                                if (isSelected) colors.secondaryAccent else colors.border,
                                                RoundedCornerShape(14.dp),
                                            )
                                            .clickable {
                                                // A custom pick is stored as OTHER plus the title,
                                                // as SelectCustomSubjectAction stores it.
                                                selectedCustomTitle.value = title
                                                selectedSubject.value = SubjectType.OTHER
                                                showAddSubject.value = false
                                                // step is set to 1 whatever its earlier value, in
                                                // the same handler as the three writes above.
                                                step.intValue = 1
                                            }
                                            .padding(horizontal = 14.dp, vertical = 9.dp)
                                            .testTag("subject_chip_custom"),
                                        contentAlignment = Alignment.Center,
                                    ) {
                                        // Text weight and color follow isSelected, matching the
                                        // fill and border above.
                                        Text(
                                            title,
                                            style = MaterialTheme.typography.labelMedium,
                                            fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium,
                                            color = if (isSelected) colors.secondaryAccent else colors.textSecondary,
                                        )
                                    }
    }
}
