package com.example

import android.content.Context
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.health.connect.client.records.StepsRecord
import androidx.health.connect.client.records.metadata.Metadata
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.data.ApiClient
import com.example.data.AuthStore
import com.example.data.HealthConnectManager
import com.example.data.StudyLogRequest
import com.example.stubs.BackendStub
import com.example.stubs.HealthConnectStub
import com.example.viewmodel.awaitThat
import com.example.viewmodel.drainMainLooper
import com.example.viewmodel.server
import java.time.Instant
import java.time.temporal.ChronoUnit
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode

/** The app as the start runs it: MainActivity against the backend stand-in, on a prepared device. */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private val backend = BackendStub()
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private var app: ActivityController<MainActivity>? = null

    @Before
    fun start() {
        val base = backend.start()
        System.setProperty("api.base.url", base)
        ApiClient.configure(base)
        runBlocking { AuthStore(context).clear() } // the app's DataStore outlives one test
        HealthConnectStub.reset()
        prepareDevice(context)
    }

    @After
    fun stop() {
        // Ends the activity (and its view model's work), then runs what that work still posts: an
        // edit left waiting for the main looper would hold the shared DataStore for the next test.
        app?.pause()?.stop()?.destroy()
        drainMainLooper()
        backend.stop()
    }

    private fun launch() {
        app = Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    private fun waitFor(text: String) = awaitThat({ text }) {
        rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    private fun logIn(phone: String, password: String) {
        waitFor("ادامه")
        rule.onNodeWithTag("phone_input").performTextInput(phone)
        rule.onNodeWithText("ادامه").performClick()
        waitFor("ورود")
        rule.onNodeWithTag("password_login_field").performTextInput(password)
        rule.onNodeWithText("ورود").performClick()
    }

    @Test
    fun startShowsLoginAndChecksThePhoneWithTheServer() {
        backend.addAccount("09121111111", "سارا", "1234")
        launch()
        waitFor("شماره موبایل")
        rule.onNodeWithTag("phone_input").performTextInput("09121111111")
        rule.onNodeWithText("ادامه").performClick()
        waitFor("ورود") // a known number goes on to the password step
    }

    @Test
    fun logInThroughTheLoginScreenReachesHomeWithTheDashboard() {
        val token = backend.addAccount("09122222222", "نگار", "5678")
        server { ApiClient.api().addStudyLog(StudyLogRequest(token = token, subject = "ریاضی", minutes = 75, topic = "مشتق", rating = 4)) }
        launch()
        logIn("09122222222", "5678")
        waitFor("نگار")
        waitFor("۱ ساعت ۱۵ دقیقه") // today's study minutes, computed by the server from the log
    }

    @Test
    fun screenTimeIsReadShownAndSyncedToTheServer() {
        val token = backend.addAccount("09123333333", "مینا", "1111")
        launch()
        logIn("09123333333", "1111")
        waitFor("۴۰ دقیقه") // the phone tile: 30 + 10 minutes of fed use
        awaitThat { server { ApiClient.api().screenTimeGet(token, 1) }.rows.firstOrNull()?.totalMinutes == 40 }
    }

    @Test
    fun healthRecordsAreShownAndSyncedToTheServer() {
        HealthConnectStub.granted += HealthConnectManager(context).permissions
        val now = Instant.now()
        HealthConnectStub.records += StepsRecord(now.minus(30, ChronoUnit.MINUTES), null, now.minusSeconds(60), null, 4321, Metadata.manualEntry())
        val token = backend.addAccount("09124444444", "رها", "2222")
        launch()
        logIn("09124444444", "2222")
        waitFor("۴۳۲۱") // the health card's steps
        awaitThat { server { ApiClient.api().healthGet(token, 1) }.data?.rows?.firstOrNull()?.steps == 4321 }
    }
}
