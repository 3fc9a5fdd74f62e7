/*
 * Click action for a custom subject name: it stores the name as the selected custom title, sets
 * the subject to OTHER, sets showAddSubject to false and moves the shared step state to 2.
 */
package com.example.ui.components

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.example.model.SubjectType

internal class SelectCustomSubjectAction(
    private val name: String,
    private val selectedCustomTitle: MutableState<String?>,
    private val selectedSubject: MutableState<SubjectType>,
    private val showAddSubject: MutableState<Boolean>,
    private val step: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        selectedCustomTitle.value = name
        selectedSubject.value = SubjectType.OTHER
        showAddSubject.value = false
        step.intValue = 2
    }
}
