/*
 * Runs a login through the app's own ApiClient and ApiService against BackendStub: a wrong
 * password must come back as a Fail with the server's message and status 401, the right one as Ok
 * with the token that addAccount returned.
 */
package com.example.data

import com.example.stubs.BackendStub
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

/** Log-in through the app's own ApiClient/ApiService against the backend stand-in. */
class ApiAgainstStubTest {

    @Test
    fun loginFailsWithServerMessageOnWrongPasswordAndGivesTokenOnRightOne() {
        val stub = BackendStub()
        try {
            ApiClient.configure(stub.start())
            val token = stub.addAccount("09123456789", "سارا", "1234")
            val api = ApiClient.api()

            val wrong = runBlocking { api.login(LoginRequest(phone = "09123456789", password = "12345")) }
            assertEquals(ApiResult.Fail("رمز اشتباه است", 401), wrong)

            val right = runBlocking { api.login(LoginRequest(phone = "09123456789", password = "1234")) }
            assertEquals(token, (right as ApiResult.Ok).data.token)
        } finally {
            // The stub is stopped even when an assertion fails.
            stub.stop()
        }
    }
}
