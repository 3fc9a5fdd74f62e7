/*
 * Renders FocusScreen with a default FocusState and checks that choosing a subject and a length,
 * then tapping start, hands exactly those values to the start callback.
 */
package com.example.ui

import android.Manifest
import android.app.Application
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.model.FocusState
import com.example.model.SubjectType
import com.example.ui.screens.FocusScreen
import com.example.ui.theme.StudentOSTheme
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FocusScreenTest {
    private val rule = createComposeRule()

    @get:Rule
    val rules = chain(rule)

    @Test
    fun pomodoroStartsWithTheChosenSubjectAndMinutes() {
        // With notifications allowed the session starts at once.
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // Each call of the start callback adds its four arguments as one list, so a second start
        // would show up as a second entry.
        val started = mutableListOf<List<Any>>()
        rule.setContent {
            StudentOSTheme(darkTheme = false) {
                FocusScreen(FocusState(), { s, m, b, d -> started += listOf(s, m, b, d) }, appSummary = null, onAnalyzeWeek = {})
            }
        }
        rule.onNodeWithTag("focus_subj_PHYSICS").performClick()
        rule.onNodeWithText("۴۵ دقیقه").performClick()
        rule.onNodeWithTag("start_pomodoro").performClick()
        // PHYSICS and 45 come from the two taps; the two trues are whatever the screen passes by
        // default, since the test touches nothing else.
        assertEquals(listOf(listOf(SubjectType.PHYSICS, 45, true, true)), started)
    }
}
