/*
 * Renders the Pomodoro completion dialog for the last session of a four-session physics goal. It
 * checks that the subject's label is shown and that each of the three buttons calls its own
 * callback, in the order they are clicked.
 */
package com.example.ui

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.model.CompletedSessionSummary
import com.example.model.SubjectType
import com.example.ui.screens.PomodoroCompletionDialog
import com.example.ui.theme.StudentOSTheme
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PomodoroCompletionDialogTest {
    private val rule = createComposeRule()

    @get:Rule
    val rules = chain(rule)

    @Test
    fun buttonsCallTheirCallbacks() {
        val calls = mutableListOf<String>()
        // The last session of the goal: the break offered is the long one.
        val session = CompletedSessionSummary(SubjectType.PHYSICS, 25, 25, sessionIndex = 4, totalSessions = 4)
        rule.setContent {
            StudentOSTheme(darkTheme = false) {
                // The three lambdas, in the order passed, record a dismiss, a break together with
                // its argument, and a focus, so the final list shows both which callbacks fired
                // and their order.
                PomodoroCompletionDialog(session, { calls += "dismiss" }, { calls += "break $it" }, { calls += "focus" })
            }
        }
        rule.onNodeWithText("فیزیک").assertExists()
        rule.onNodeWithText("استراحت ۱۵ دقیقه‌ای").performClick()
        rule.onNodeWithText("شروع تمرکز بعدی").performClick()
        rule.onNodeWithText("بستن").performClick()
        // The break callback is expected to receive 15, the same minutes the clicked button's
        // label names.
        assertEquals(listOf("break 15", "focus", "dismiss"), calls)
    }
}
