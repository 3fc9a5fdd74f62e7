/*
 * Shows CommunityScreen against a local feed server whose posts carry a numeric id or none at all,
 * and checks that liking sends the server's own id back. The feed answers GET on the community
 * path with three posts and any other method there as a like, recording its post_id; every other
 * path gets ok:false.
 */
package com.example.ui

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.data.ApiClient
import com.example.ui.screens.CommunityScreen
import com.example.ui.theme.StudentOSTheme
import com.example.viewmodel.StandIn
import com.example.viewmodel.await
import com.example.viewmodel.awaitThat
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.json.JSONObject
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h900dp") // all three posts on screen
class CommunityScreenTest {
    private val rule = createComposeRule()

    @get:Rule
    val rules = chain(rule)

    private val standIn = StandIn()

    @After
    fun stop() = standIn.stop()

    /** A feed whose server numbers its post ids and sends two posts with no id and the same text. */
    @Test
    fun feedWithNumericAndMissingIdsIsShownAndLikedByTheServersId() {
        // Only the view model is used; the second value of signedIn() is ignored.
        val (vm, _) = standIn.signedIn()
        val liked = mutableListOf<String>()
        val feed = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { ex ->
                val request = ex.requestBody.reader().readText()
                val answer = when {
                    ex.requestURI.path != "/api/community.php" -> """{"ok":false}"""
                    ex.requestMethod == "GET" ->
                        """{"ok":true,"posts":[{"post_id":12,"body":"سلام"},{"body":"بدون شناسه"},{"body":"بدون شناسه"}]}"""
                    else -> {
                        // Synchronized because the server's handler thread writes the list while
                        // the test thread reads it; getString stores the id as text whether it was
                        // sent as a number or a string.
                        synchronized(liked) { liked += JSONObject(request).getString("post_id") }
                        """{"ok":true,"liked":true,"likes_count":1}"""
                    }
                }.toByteArray()
                ex.sendResponseHeaders(200, answer.size.toLong()); ex.responseBody.use { it.write(answer) }
            }
            start()
        }
        try {
            ApiClient.configure("http://127.0.0.1:${feed.address.port}/")
            // setApi comes after configure so the view model's calls go to this feed.
            vm.setApi(ApiClient.api())
            rule.setContent { StudentOSTheme(darkTheme = false) { CommunityScreen(vm) } }
            // Both id-less posts with the same text must be kept, giving three.
            vm.await { it.communityPosts.size == 3 }
            rule.onAllNodesWithText("بدون شناسه").assertCountEquals(2)

            // The like button is picked inside the node tagged post_12, so the screen must tag a
            // post with the server's numeric id.
            rule.onNode(hasContentDescription("پسندیدن") and hasAnyAncestor(hasTestTag("post_12"))).performClick()
            awaitThat { synchronized(liked) { liked == listOf("12") } }
        } finally {
            feed.stop(0)
        }
    }
}
