package com.example.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.model.SubjectType
import com.example.ui.theme.StudentTheme

/**
 * The manual study sheet. Step 1 picks a subject: a SubjectType chip, or a custom title typed into
 * the add form (kept as OTHER plus the title). Step 2 takes the minutes, the topic and a 1–5
 * rating; save hands them to [onSave] with the custom title (null for a plain subject) and closes
 * the sheet. With an [initialSubject] the sheet opens on step 2.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ManualStudyBottomSheet(
    initialSubject: SubjectType?,
    onDismiss: () -> Unit,
    onSave: (SubjectType, Int, String, Int, String?) -> Unit
) {
    val c = StudentTheme.colors
    val selectedSubject = remember { mutableStateOf(initialSubject ?: SubjectType.MATH) }
    val selectedCustomTitle = remember { mutableStateOf<String?>(null) }
    val showAddSubject = remember { mutableStateOf(false) }
    val step = remember { mutableIntStateOf(if (initialSubject != null) 2 else 1) }
    val customTitles = remember { mutableStateListOf<String>() }
    val newTitle = remember { mutableStateOf("") }
    val minutes = remember { mutableStateOf("") }
    val topic = remember { mutableStateOf("") }
    val rating = remember { mutableIntStateOf(3) }
    val subjects = SubjectType.entries
    val chips = SubjectItemContent(subjects, c, selectedSubject, selectedCustomTitle, showAddSubject, step)

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = c.surface
    ) {
        Column(Modifier.fillMaxWidth().padding(horizontal = 20.dp).padding(bottom = 28.dp)) {
            Text("ثبت مطالعه", color = c.textPrimary, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
            Spacer(Modifier.height(14.dp))
            if (step.intValue == 1) {
                Text("کدام درس را خواندی؟", color = c.textSecondary, style = MaterialTheme.typography.bodyMedium)
                Spacer(Modifier.height(10.dp))
                LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    items(
                        count = subjects.size,
                        key = ItemKeyAt({ it.name }, subjects),
                        contentType = ItemContentTypeAt(NoItemContentType, subjects),
                        itemContent = { i -> chips(this, i) }
                    )
                }
                if (customTitles.isNotEmpty()) {
                    Spacer(Modifier.height(8.dp))
                    val customChips = ManualStudySubjectItem(customTitles, c, selectedCustomTitle, selectedSubject, showAddSubject, step)
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        items(count = customTitles.size, itemContent = { i -> customChips(this, i) })
                    }
                }
                TextButton(onClick = { showAddSubject.value = !showAddSubject.value }) {
                    Text("+ درس دیگر", color = c.primaryAccent)
                }
                if (showAddSubject.value) {
                    Row {
                        OutlinedTextField(
                            value = newTitle.value,
                            onValueChange = { newTitle.value = it },
                            modifier = Modifier.weight(1f).testTag("custom_subject_input"),
                            placeholder = { Text("نام درس", fontSize = 12.sp) },
                            singleLine = true
                        )
                        Button(
                            onClick = {
                                val name = newTitle.value.trim()
                                if (name.isNotEmpty()) {
                                    if (name !in customTitles) customTitles.add(name)
                                    newTitle.value = ""
                                    SelectCustomSubjectAction(name, selectedCustomTitle, selectedSubject, showAddSubject, step)()
                                }
                            },
                            modifier = Modifier.padding(start = 8.dp),
                            content = ManualStudyButtonLabels.addButtonContent
                        )
                    }
                }
                Spacer(Modifier.height(12.dp))
                Button(
                    onClick = { step.intValue = 2 },
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(14.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = c.primaryAccent),
                    content = ManualStudyButtonLabels.continueButtonContent
                )
            } else {
                Row {
                    Text(
                        selectedCustomTitle.value ?: selectedSubject.value.title,
                        modifier = Modifier.weight(1f),
                        color = selectedSubject.value.accentColor,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.titleMedium
                    )
                    Text(
                        "تغییر درس",
                        modifier = Modifier.clickable { step.intValue = 1 },
                        color = c.primaryAccent,
                        fontSize = 12.sp
                    )
                }
                Spacer(Modifier.height(8.dp))
                LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp), contentPadding = PaddingValues(vertical = 4.dp)) {
                    items(
                        count = subjects.size,
                        key = ItemKeyLookup({ it.name }, subjects),
                        contentType = ItemContentTypeLookup(NoItemContentType, subjects),
                        itemContent = { i -> chips(this, i) }
                    )
                }
                Spacer(Modifier.height(10.dp))
                OutlinedTextField(
                    value = minutes.value,
                    onValueChange = { v -> minutes.value = v.filter { it.isDigit() }.take(3) },
                    modifier = Modifier.fillMaxWidth().testTag("study_minutes_input"),
                    label = { Text("مدت (دقیقه)") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    singleLine = true
                )
                Spacer(Modifier.height(8.dp))
                OutlinedTextField(
                    value = topic.value,
                    onValueChange = { topic.value = it },
                    modifier = Modifier.fillMaxWidth().testTag("study_topic_input"),
                    label = { Text("مبحث") },
                    singleLine = true
                )
                Spacer(Modifier.height(12.dp))
                Text("کیفیت مطالعه", color = c.textSecondary, style = MaterialTheme.typography.bodyMedium)
                Row {
                    for (n in 1..5) {
                        Text(
                            if (n <= rating.intValue) "★" else "☆",
                            modifier = Modifier.clickable { rating.intValue = n }.padding(6.dp).testTag("study_rating_$n"),
                            color = c.warning,
                            fontSize = 26.sp
                        )
                    }
                }
                Spacer(Modifier.height(14.dp))
                val mins = minutes.value.toIntOrNull()?.takeIf { it > 0 }
                Button(
                    onClick = {
                        if (mins != null) {
                            onSave(selectedSubject.value, mins, topic.value, rating.intValue, selectedCustomTitle.value)
                            onDismiss()
                        }
                    },
                    enabled = mins != null,
                    modifier = Modifier.fillMaxWidth().testTag("study_save_button"),
                    shape = RoundedCornerShape(14.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = c.primaryAccent),
                    content = ManualStudyButtonLabels.addButtonContent
                )
            }
        }
    }
}
