package com.example.viewmodel

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.example.data.ApiClient
import com.example.data.AuthStore
import com.example.stubs.BackendStub
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Phone check and log-in through the view model, wired the way MainActivity wires it. */
@RunWith(RobolectricTestRunner::class)
class ViewModelLoginTest {

    @Test
    fun phoneCheckThenLoginSignsInAndRemembersTheSession() {
        val stub = BackendStub()
        try {
            ApiClient.configure(stub.start())
            val token = stub.addAccount("09123456789", "سارا", "1234")
            val store = AuthStore(ApplicationProvider.getApplicationContext<Context>())
            val vm = StudentAppViewModel()
            vm.setApi(ApiClient.api())
            vm.setAuthStore(store)

            vm.checkPhone("09123456789")
            awaitState(vm) { it.phoneChecked != null }
            assertEquals(true, vm.uiState.value.phoneChecked)

            vm.login("1234")
            awaitState(vm) { it.isLoggedIn }
            assertEquals("سارا", vm.uiState.value.profileName)
            assertEquals(token, runBlocking { store.token() })
            assertEquals(true, runBlocking { store.isRemembered() })
        } finally {
            stub.stop()
        }
    }

    // The view model resumes on the main looper, which Robolectric runs only when asked.
    private fun awaitState(vm: StudentAppViewModel, done: (AppUiState) -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done(vm.uiState.value)) {
            check(System.currentTimeMillis() < deadline) { "timed out in ${vm.uiState.value}" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }
}
