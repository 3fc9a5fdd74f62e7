package com.example.ui

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.unit.LayoutDirection
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.data.ApiClient
import com.example.stubs.BackendStub
import com.example.ui.screens.LoginScreen
import com.example.ui.theme.StudentOSTheme
import com.example.viewmodel.StudentAppViewModel
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The login screen as MainActivity shows it: phone step, then the password step for a known number.
 * The host activity is built by Robolectric: createComposeRule's ComponentActivity is not in the
 * manifest.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LoginScreenTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun knownPhoneMovesFromPhoneStepToPasswordStep() {
        val stub = BackendStub()
        try {
            ApiClient.configure(stub.start())
            stub.addAccount("09123456789", "سارا", "1234")
            val vm = StudentAppViewModel()
            vm.setApi(ApiClient.api())
            val controller = Robolectric.buildActivity(ComponentActivity::class.java).setup()
            controller.get().setContent {
                StudentOSTheme(darkTheme = false) {
                    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                        LoginScreen(viewModel = vm)
                    }
                }
            }

            rule.onNodeWithText("شماره موبایل").assertIsDisplayed()
            rule.onNodeWithTag("phone_input").performTextInput("09123456789")
            rule.onNodeWithText("ادامه").performClick()
            // The view model resumes on the main looper, which Robolectric runs only when asked.
            val deadline = System.currentTimeMillis() + 10_000
            while (vm.uiState.value.phoneChecked == null) {
                check(System.currentTimeMillis() < deadline) { "timed out in ${vm.uiState.value}" }
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
            rule.onNodeWithTag("password_login_field").assertIsDisplayed()
            rule.onNodeWithText("ورود").assertIsDisplayed()
            // Dispose the composition before the activity goes: one left behind (its text fields in a
            // LazyColumn) keeps later compose tests with a scrolling container from getting idle.
            controller.get().setContent { }
            rule.waitForIdle()
            controller.close()
            // Run what the closing left queued: Robolectric drops it at the test's end, which leaves
            // Compose's shared main dispatcher waiting on it, and later compose tests never get idle.
            shadowOf(Looper.getMainLooper()).idle()
        } finally {
            stub.stop()
        }
    }
}
