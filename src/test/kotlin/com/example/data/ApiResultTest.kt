/*
 * Checks how ApiClient turns failures into ApiResult values, each test against its own local HTTP
 * server or an unused port.
 */
package com.example.data

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.ServerSocket
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/**
 * ApiClient's calls never throw: a server error or a dead server comes back as ApiResult.Fail; a
 * cancelled caller is cancelled, not failed.
 */
class ApiResultTest {

    @Test
    fun serverErrorWithoutMessageGivesStatusAndGenericText() {
        // Port 0 lets the system choose a free port; the test reads it back from server.address.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { ex ->
                val body = "<html>oops</html>".toByteArray()
                // An HTML body carries no server message, so the expected Fail falls back to a
                // generic text with the 502 status in it.
                ex.sendResponseHeaders(502, body.size.toLong()); ex.responseBody.use { it.write(body) }
            }
            start()
        }
        try {
            ApiClient.configure("http://127.0.0.1:${server.address.port}/")
            assertEquals(ApiResult.Fail("خطای سرور (502)", 502), runBlocking { ApiClient.api().about() })
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun unreachableServerGivesNetworkFailure() {
        // Binding port 0 and closing the socket at once yields a port just freed with no server
        // behind it, so the call cannot connect; code -1 marks that network failure.
        val freePort = ServerSocket(0).use { it.localPort }
        ApiClient.configure("http://127.0.0.1:$freePort")
        val result = runBlocking { ApiClient.api().about() }
        assertEquals(-1, (result as ApiResult.Fail).code)
        assertEquals("خطای ارتباط با سرور", result.message)
    }

    @Test
    fun callerCancelledWhileTheRequestIsInFlightGetsNoResult() {
        val silent = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { } // takes the request and never answers
            start()
        }
        try {
            ApiClient.configure("http://127.0.0.1:${silent.address.port}/")
            var result: ApiResult<*>? = null
            runBlocking {
                val caller = launch { result = ApiClient.safe { ApiClient.api().about() } }
                // The delay gives the request time to reach the silent server, so the cancellation
                // lands while the call is waiting for an answer.
                delay(300)
                caller.cancelAndJoin()
            }
            // Cancellation ends safe before it returns, so the assignment never runs and result
            // stays null.
            assertNull(result)
        } finally {
            silent.stop(0)
        }
    }
}
