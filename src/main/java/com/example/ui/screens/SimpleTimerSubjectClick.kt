/*
 * Binds one subject to a callback as a no-argument function that reports that subject.
 */
package com.example.ui.screens

import com.example.model.SubjectType

internal class SimpleTimerSubjectClick(
private val onSelectSubject: (SubjectType) -> Unit,
private val subj: SubjectType,
) : Function0<Unit> {
override fun invoke() {
onSelectSubject(subj)
}
}
