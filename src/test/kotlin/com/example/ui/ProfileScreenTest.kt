/*
 * Saves a grade and school for a signed-in account straight to the backend that StandIn starts,
 * and loads them into the view model. It then renders ProfileScreen from that view model and
 * checks the name, grade and school. Last, it checks that tapping the dark-mode switch calls
 * onToggleDarkMode once.
 */
package com.example.ui

import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.data.ProfileSyncRequest
import com.example.ui.screens.ProfileScreen
import com.example.ui.theme.StudentOSTheme
import com.example.viewmodel.StandIn
import com.example.viewmodel.await
import com.example.viewmodel.server
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ProfileScreenTest {
    private val rule = createComposeRule()

    @get:Rule
    val rules = chain(rule)

    private val standIn = StandIn()

    @After
    fun stop() = standIn.stop()

    @Test
    fun showsTheServersProfileAndTheDarkSwitchToggles() {
        val (vm, token) = standIn.signedIn()
        // The profile is written through the API, outside the view model, so it reaches the view
        // model's state through loadProfileSync below.
        server { standIn.api.profileSave(ProfileSyncRequest(token = token, grade = "یازدهم", school = "البرز")) }
        vm.loadProfileSync()
        // The state has to hold the server's grade before setContent, or the text checks could run
        // against an empty profile.
        vm.await { it.profileGrade.isNotEmpty() }
        var toggles = 0
        rule.setContent {
            StudentOSTheme(darkTheme = false) {
                ProfileScreen(vm, isDarkMode = false, onToggleDarkMode = { toggles++ }, onOpenTicketsSub = {})
            }
        }
        rule.onNodeWithText("سارا").assertExists()
        rule.onNodeWithText("یازدهم").assertExists()
        rule.onNodeWithText("البرز").assertExists()
        // The switch is scrolled into view through the screen's tagged container before the click.
        rule.onNodeWithTag("profile_screen").performScrollToNode(hasTestTag("dark_mode_switch"))
        rule.onNodeWithTag("dark_mode_switch").performClick()
        // isDarkMode stays false throughout, so the test counts callback calls instead of reading
        // the switch's state.
        assertEquals(1, toggles)
    }
}
