package com.example.ui

import android.os.Looper
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.data.ApiClient
import com.example.data.AuthStore
import com.example.data.ProfileSyncRequest
import com.example.stubs.BackendStub
import com.example.ui.screens.ProfileScreen
import com.example.ui.theme.StudentOSTheme
import com.example.viewmodel.StudentAppViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ProfileScreenTest {
    @get:Rule(order = 0)
    val host = ComposeHost()

    @get:Rule(order = 1)
    val compose = createComposeRule()

    @Test
    fun showsTheServersProfileAndTheDarkSwitchToggles() {
        val stub = BackendStub()
        try {
            ApiClient.configure(stub.start())
            val token = stub.addAccount("09123456789", "سارا", "1234")
            runBlocking { ApiClient.api().profileSave(ProfileSyncRequest(token = token, grade = "یازدهم", school = "البرز")) }
            val store = AuthStore(ApplicationProvider.getApplicationContext())
            runBlocking { store.save(token, "1", "سارا", "9123456789") }
            val vm = StudentAppViewModel().apply { setApi(ApiClient.api()); setAuthStore(store) }
            var toggles = 0
            compose.setContent {
                StudentOSTheme(darkTheme = false) { ProfileScreen(vm, isDarkMode = false, onToggleDarkMode = { toggles++ }, onOpenTicketsSub = {}) }
            }
            vm.loadProfileSync()
            compose.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); vm.uiState.value.profileGrade.isNotEmpty() }

            compose.onNodeWithText("سارا").assertExists()
            compose.onNodeWithText("یازدهم").assertExists()
            compose.onNodeWithText("البرز").assertExists()
            compose.onNodeWithTag("profile_screen").performScrollToNode(hasTestTag("dark_mode_switch"))
            compose.onNodeWithTag("dark_mode_switch").performClick()
            assertEquals(1, toggles)
        } finally {
            stub.stop()
        }
    }
}
