/*
 * Two Compose dialogs let the user edit profile data exposed by StudentAppViewModel's uiState.
 * Each dialog copies the relevant uiState fields into local remembered state once, and all add and
 * delete actions change only that local copy. Nothing reaches the view model until the confirm
 * button runs saveProfileSync, after which onDismiss closes the dialog. Cancelling or dismissing
 * outside discards every local edit. The subjects dialog saves only subjects, while the goals
 * dialog saves grade, school, goal and targets.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.text.font.FontWeight
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.example.data.ProfileSubjectDto
import com.example.ui.theme.StudentTheme
import com.example.viewmodel.StudentAppViewModel

/**
 * Edits the subject list as title and coefficient pairs, and saves them only on confirm.
 */
@Composable
fun SubjectsEditDialog(viewModel: StudentAppViewModel, onDismiss: () -> Unit) {
    val colors = StudentTheme.colors
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // Each subject becomes a pair of title and coefficient text, for example coefValue 2.0 becomes
    // "2.0". The remember has no key, so uiState updates that arrive while the dialog is open do
    // not replace the user's local edits.
    val subjects = remember { mutableStateOf(uiState.serverSubjects.map { it.displayTitle to it.coefValue.toString() }) }
    val subjectName = remember { mutableStateOf("") }
    val subjectCoef = remember { mutableStateOf("1") }

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = {
                viewModel.saveProfileSync(subjects = subjects.value.map { ProfileSubjectDto(it.first, it.second.toDoubleOrNull() ?: 1.0) })
                onDismiss()
            }) {
                Text("ذخیره", color = colors.primaryAccent, fontWeight = FontWeight.Bold)
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text("انصراف", color = colors.textMuted)
            }
        },
        title = { Text("ویرایش دروس") },
        text = {
            Column(modifier = Modifier.fillMaxWidth()) {
                // When the list is empty, a placeholder line appears above the input fields in
                // place of rows.
                if (subjects.value.isEmpty()) {
                    Text("هنوز درسی ثبت نشده.", color = colors.textSecondary, style = MaterialTheme.typography.bodySmall)
                    Spacer(modifier = Modifier.height(8.dp))
                }
                // Rows are keyed only by position. Two subjects with the same title still show as
                // separate rows and can be deleted one at a time.
                subjects.value.forEachIndexed { index, pair ->
                    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                        Text("${pair.first} (ضریب ${pair.second})", modifier = Modifier.weight(1f), color = colors.textPrimary, style = MaterialTheme.typography.bodyMedium)
                        // Deletion builds a new list that omits this index instead of mutating the
                        // old one. Assigning a fresh list to the state is what triggers
                        // recomposition.
                        IconButton(onClick = {
                            subjects.value = subjects.value.filterIndexed { i, _ -> i != index }
                        }) {
                            Icon(Icons.Filled.Delete, contentDescription = "حذف", modifier = Modifier.size(20.dp), tint = colors.danger)
                        }
                    }
                }
                Spacer(modifier = Modifier.height(8.dp))
                OutlinedTextField(
                    value = subjectName.value,
                    onValueChange = { subjectName.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("نام درس") },
                    singleLine = true,
                    shape = RoundedCornerShape(12.dp)
                )
                Spacer(modifier = Modifier.height(8.dp))
                // The coefficient field accepts any text. It is parsed only when the add button is
                // pressed.
                OutlinedTextField(
                    value = subjectCoef.value,
                    onValueChange = { subjectCoef.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("ضریب") },
                    singleLine = true,
                    shape = RoundedCornerShape(12.dp)
                )
                Spacer(modifier = Modifier.height(8.dp))
                // A blank or whitespace-only name makes the click do nothing and leaves both
                // fields as they are. Duplicate names are not rejected.
                OutlinedButton(onClick = {
                    if (subjectName.value.isNotBlank()) {
                        // Unparsable coefficient text falls back to 1.0. For example, "abc" is
                        // stored as "1.0" and "3" is stored as "3.0", so rows show the normalized
                        // Double text.
                        val coef = subjectCoef.value.toDoubleOrNull() ?: 1.0
                        // The name is trimmed before it is stored, so "  Math " becomes "Math".
                        // Appending produces a new list, which keeps state change detection
                        // working.
                        subjects.value = subjects.value + (subjectName.value.trim() to coef.toString())
                        // Both inputs reset to their starting values, an empty name and a
                        // coefficient of "1", ready for the next entry.
                        subjectName.value = ""
                        subjectCoef.value = "1"
                    }
                }, modifier = Modifier.fillMaxWidth()) {
                    Icon(Icons.Filled.Add, contentDescription = "Add")
                    Spacer(modifier = Modifier.width(8.dp))
                    Text("افزودن درس")
                }
            }
        }
    )
}

/**
 * Edits grade, school, goal text and a list of target strings, and saves all four together on
 * confirm.
 */
@Composable
fun GoalsEditDialog(viewModel: StudentAppViewModel, onDismiss: () -> Unit) {
    val colors = StudentTheme.colors
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // Each field is seeded once from uiState when the dialog first composes. As in the subjects
    // dialog, later uiState emissions do not overwrite values being edited.
    val grade = remember { mutableStateOf(uiState.profileGrade) }
    val school = remember { mutableStateOf(uiState.profileSchool) }
    val goal = remember { mutableStateOf(uiState.profileGoal) }
    val targets = remember { mutableStateOf(uiState.profileTargets) }
    val newTarget = remember { mutableStateOf("") }

    // The confirm button passes grade, school and goal positionally and targets by name. Every
    // field is sent even if the user changed only one.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = {
                viewModel.saveProfileSync(grade.value, school.value, goal.value, targets = targets.value)
                onDismiss()
            }) {
                Text("ذخیره", color = colors.primaryAccent, fontWeight = FontWeight.Bold)
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text("انصراف", color = colors.textMuted)
            }
        },
        title = { Text("ویرایش اهداف") },
        text = {
            Column(modifier = Modifier.fillMaxWidth()) {
                OutlinedTextField(
                    value = grade.value,
                    onValueChange = { grade.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("پایه") },
                    singleLine = true,
                    shape = RoundedCornerShape(12.dp)
                )
                Spacer(modifier = Modifier.height(8.dp))
                OutlinedTextField(
                    value = school.value,
                    onValueChange = { school.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("مدرسه") },
                    singleLine = true,
                    shape = RoundedCornerShape(12.dp)
                )
                Spacer(modifier = Modifier.height(8.dp))
                // Unlike the other fields, the goal field is multi-line and shows at least two
                // lines.
                OutlinedTextField(
                    value = goal.value,
                    onValueChange = { goal.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("هدف") },
                    singleLine = false,
                    minLines = 2,
                    shape = RoundedCornerShape(12.dp)
                )
                Spacer(modifier = Modifier.height(8.dp))
                Text("تارگت‌ها:", color = colors.textPrimary, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelMedium)
                // The target list is rendered from local state. Removing a row rebuilds the list
                // without that index, so duplicate targets are deleted individually.
                targets.value.forEachIndexed { index, target ->
                    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                        Text(target, modifier = Modifier.weight(1f), color = colors.textPrimary, style = MaterialTheme.typography.bodyMedium)
                        IconButton(onClick = { targets.value = targets.value.filterIndexed { i, _ -> i != index } }) {
                            Icon(Icons.Filled.Delete, contentDescription = "حذف", modifier = Modifier.size(20.dp), tint = colors.danger)
                        }
                    }
                }
                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    OutlinedTextField(
                        value = newTarget.value,
                        onValueChange = { newTarget.value = it },
                        modifier = Modifier.weight(1f),
                        label = { Text("تارگت جدید") },
                        singleLine = true,
                        shape = RoundedCornerShape(12.dp)
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    // A non-blank entry is trimmed, appended as a new list, and the input is
                    // cleared. Blank input is ignored and duplicates are allowed.
                    IconButton(onClick = {
                        if (newTarget.value.isNotBlank()) {
                            targets.value = targets.value + newTarget.value.trim()
                            newTarget.value = ""
                        }
                    }) {
                        Icon(Icons.Filled.Add, contentDescription = "افزودن", tint = colors.primaryAccent)
                    }
                }
            }
        }
    )
}
