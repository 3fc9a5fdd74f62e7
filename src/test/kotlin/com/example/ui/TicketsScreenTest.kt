/*
 * Drives TicketsScreen with a signed-in view model against the backend that StandIn starts. It
 * first creates a ticket, checking that a body of spaces leaves send disabled. It then opens the
 * ticket and replies, each time waiting until both the server's data and the view model hold the
 * result.
 */
package com.example.ui

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.ui.screens.TicketsScreen
import com.example.ui.theme.StudentOSTheme
import com.example.viewmodel.StandIn
import com.example.viewmodel.awaitThat
import com.example.viewmodel.server
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TicketsScreenTest {
    private val rule = createComposeRule()

    @get:Rule
    val rules = chain(rule)

    private val standIn = StandIn()

    @After
    fun stop() = standIn.stop()

    @Test
    fun ticketCreatedAndRepliedToReachesTheServerButNotWithBlankBody() {
        val (vm, token) = standIn.signedIn()
        // Reads the account's tickets from the API on every call, so the waits below poll the
        // server's copy and not the view model's.
        val serverTickets = { server { standIn.api.myTickets(token) }.allTickets }
        rule.setContent { StudentOSTheme(darkTheme = false) { TicketsScreen(vm, onBack = {}) } }

        rule.onNodeWithTag("new_ticket_button").performClick()
        rule.onNodeWithTag("ticket_subject").performTextInput("مشکل ورود")
        rule.onNodeWithTag("ticket_body").performTextInput("   ")
        // A body made only of spaces is expected to keep send_ticket disabled.
        rule.onNodeWithTag("send_ticket").assertIsNotEnabled()
        // performTextInput adds to the field's current text, so the body sent begins with the
        // three spaces typed above.
        rule.onNodeWithTag("ticket_body").performTextInput("رمزم کار نمی‌کند")
        rule.onNodeWithTag("send_ticket").performClick()
        // The wait also covers the view model's list, so the ticket's row exists on screen before
        // it is clicked next.
        awaitThat { serverTickets().any { it.subject == "مشکل ورود" } && vm.uiState.value.tickets.isNotEmpty() }

        rule.onNodeWithText("مشکل ورود").performClick()
        rule.onNodeWithTag("ticket_reply_input").performTextInput("شماره‌ام همین است")
        rule.onNodeWithTag("send_reply").performClick()
        // single() holds because this account has made just the one ticket.
        awaitThat { serverTickets().single().replies.orEmpty().any { it.body == "شماره‌ام همین است" } }
        rule.onNodeWithText("شماره‌ام همین است").assertExists()
    }
}
