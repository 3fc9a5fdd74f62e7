package com.example.ui

import android.os.Looper
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.data.ApiClient
import com.example.data.ApiResult
import com.example.data.AuthStore
import com.example.stubs.BackendStub
import com.example.ui.screens.TicketsScreen
import com.example.ui.theme.StudentOSTheme
import com.example.viewmodel.StudentAppViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TicketsScreenTest {
    @get:Rule(order = 0)
    val host = ComposeHost()

    @get:Rule(order = 1)
    val compose = createComposeRule()

    // The view model's coroutines resume on the main looper, which Robolectric runs only when asked.
    private fun waitFor(condition: () -> Boolean) =
        compose.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); condition() }

    @Test
    fun ticketCreatedAndRepliedToReachesTheServerButNotWithBlankBody() {
        val stub = BackendStub()
        try {
            ApiClient.configure(stub.start())
            val token = stub.addAccount("09123456789", "سارا", "1234")
            val store = AuthStore(ApplicationProvider.getApplicationContext())
            runBlocking { store.save(token, "1", "سارا", "9123456789") }
            val vm = StudentAppViewModel().apply { setApi(ApiClient.api()); setAuthStore(store) }
            val serverTickets = { runBlocking { (ApiClient.api().myTickets(token) as ApiResult.Ok).data.allTickets } }
            compose.setContent { StudentOSTheme(darkTheme = false) { TicketsScreen(vm, onBack = {}) } }

            compose.onNodeWithTag("new_ticket_button").performClick()
            compose.onNodeWithTag("ticket_subject").performTextInput("مشکل ورود")
            compose.onNodeWithTag("ticket_body").performTextInput("   ")
            compose.onNodeWithTag("send_ticket").assertIsNotEnabled()
            compose.onNodeWithTag("ticket_body").performTextInput("رمزم کار نمی‌کند")
            compose.onNodeWithTag("send_ticket").performClick()
            waitFor { serverTickets().any { it.subject == "مشکل ورود" } }

            waitFor { vm.uiState.value.tickets.isNotEmpty() }
            compose.onNodeWithText("مشکل ورود").performClick()
            compose.onNodeWithTag("ticket_reply_input").performTextInput("شماره‌ام همین است")
            compose.onNodeWithTag("send_reply").performClick()
            waitFor { serverTickets().single().replies.orEmpty().any { it.body == "شماره‌ام همین است" } }
            compose.onNodeWithText("شماره‌ام همین است").assertExists()
        } finally {
            stub.stop()
        }
    }
}
