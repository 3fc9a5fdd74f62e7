/*
 * Runs the auth flows through StudentAppViewModel against the in-memory backend that StandIn
 * starts. Each flow is checked in the view model's state, in what the backend holds and in the
 * AuthStore. The restart cases build another view model from the same StandIn, which hands it the
 * same store, so they show what bootstrapAuth recovers from stored data alone.
 */
package com.example.viewmodel

import com.example.data.RecoveryThreadRequest
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Phone check, register, log in, forgot password and log out, through the view model against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class AuthJobsTest {
    private val standIn = StandIn()

    @After
    fun stop() = standIn.stop()

    @Test
    fun newNumberIsCheckedThenRegistered() {
        val vm = standIn.viewModel()
        vm.checkPhone("09351234567")
        vm.await { it.phoneChecked != null }
        // phoneChecked stays null until the check returns, and the backend then reports false for
        // a number with no account.
        assertEquals(false, vm.uiState.value.phoneChecked)

        // There is no await before the assertion, so a blank name is expected to set authError at
        // once, without waiting on the backend.
        vm.register(" ", "1234")
        assertNotNull(vm.uiState.value.authError)
        vm.register("نیما", "1234")
        vm.await { it.isLoggedIn }

        assertEquals("نیما", vm.uiState.value.profileName)
        val token = runBlocking { standIn.store.token() }!!
        // The backend's dashboard profile shows the account that register created, under the name
        // that was sent.
        assertEquals("نیما", server { standIn.api.dashboard(token) }.profile?.name)
    }

    @Test
    fun loginIsRememberedAcrossARestart() {
        val token = standIn.stub.addAccount("09123456789", "سارا", "1234")
        val vm = standIn.viewModel()
        vm.checkPhone("09123456789")
        vm.await { it.phoneChecked != null }
        assertEquals(true, vm.uiState.value.phoneChecked)

        vm.login("9999")
        vm.await { it.authError != null }
        // The backend's 401 message for a wrong password is expected unchanged in authError.
        assertEquals("رمز اشتباه است", vm.uiState.value.authError)
        assertFalse(vm.uiState.value.isLoggedIn)
        vm.login("1234")
        vm.await { it.isLoggedIn }
        // The stored token is the one the backend issued when the account was seeded.
        assertEquals(token, runBlocking { standIn.store.token() })

        // A new view model over the same store is logged in, with the stored name, by the time
        // StandIn.viewModel returns after bootstrapAuth.
        val restarted = standIn.viewModel()
        assertTrue(restarted.uiState.value.isLoggedIn)
        assertEquals("سارا", restarted.uiState.value.profileName)
    }

    @Test
    fun forgotPasswordOpensTheRecoveryThreadToReadAndReply() {
        standIn.stub.addAccount("09123456789", "سارا", "1234")
        val vm = standIn.viewModel()
        vm.checkPhone("09123456789")
        vm.await { it.phoneChecked == true }

        vm.forgotPassword()
        vm.await { it.guestRecoveryVisible && it.guestRecoveryTicket != null && !it.guestRecoveryLoading }
        // forgotPassword is expected to have stored a recovery key. The backend matches a recovery
        // thread only by ticket id and key together, and the direct query at the end uses both.
        val key = runBlocking { standIn.store.recoveryKey() }!!
        val ticketId = vm.uiState.value.guestRecoveryTicket!!.id
        // The answer is added on the backend, which also sets the ticket's status to done.
        standIn.stub.adminReply(ticketId, "رمز تازه پیامک شد")

        vm.loadGuestRecoveryThread()
        vm.await { it.guestRecoveryTicket?.replies.orEmpty().any { r -> r.isFromAdmin() } }
        assertEquals("رمز تازه پیامک شد", vm.uiState.value.guestRecoveryTicket!!.replies!!.single().body)

        // The blank reply is expected to be dropped, so after the second send the thread holds
        // exactly the admin's answer and this one.
        vm.sendGuestRecoveryReply("  ")
        vm.sendGuestRecoveryReply("ممنون، رسید")
        vm.await { it.guestRecoveryTicket?.replies.orEmpty().size == 2 && !it.guestRecoverySending }
        val thread = server { standIn.api.recoveryThread(RecoveryThreadRequest(recoveryKey = key, ticketId = ticketId)) }.ticket!!
        assertEquals(listOf("رمز تازه پیامک شد", "ممنون، رسید"), thread.replies!!.map { it.body })
    }

    @Test
    fun logoutEndsTheSessionForTheNextStartToo() {
        val (vm, _) = standIn.signedIn()
        vm.logout()
        vm.await { !it.isLoggedIn }
        assertNull(runBlocking { standIn.store.token() })
        // A view model built after logout starts logged out, because the token is gone from the
        // shared store.
        assertFalse(standIn.viewModel().uiState.value.isLoggedIn)
    }
}
