/*
 * Drives the whole app end to end: each test registers an account on BackendStub, builds
 * MainActivity with Robolectric, works its Compose screens and then reads back through ApiClient
 * what the server stored. start() must run before launch(): it gives the app and ApiClient the
 * stub's fresh address, empties the stored login, resets HealthConnectStub and prepares the
 * device's network, usage access and usage events. logIn() walks the phone step and then the
 * password step. stop() tears the activity down and drains the main looper before the backend
 * stops.
 */
package com.example

import android.content.Context
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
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
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The app as the start runs it: MainActivity against the backend stand-in, on a prepared device, in its window. */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = START_WINDOW)
class AppStartTest {
    /**
     * An empty rule hosts no content of its own; its finders search the hierarchy of whatever
     * activity launch() builds, so it works with the real MainActivity.
     */
    @get:Rule
    val rule = createEmptyComposeRule()

    private val backend = BackendStub()
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private var app: ActivityController<MainActivity>? = null

    @Before
    fun start() {
        val base = backend.start()
        // The property is set before MainActivity is built, as AppWindow also does, and
        // configure() points the test's own ApiClient.api() calls at the same stub.
        System.setProperty("api.base.url", base)
        ApiClient.configure(base)
        runBlocking { AuthStore(context).clear() } // the app's DataStore outlives one test
        // Tests add to its granted permissions and records with +=, so without a reset one test's
        // data would reach the next.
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
        // fetchSemanticsNodes() on a collection finder returns an empty list rather than failing
        // when the text is absent, so the check stays false, not throwing, until the screen shows
        // it.
        rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    private fun logIn(phone: String, password: String) {
        // Each step waits for its button text first: the password field only appears after the
        // server has answered the phone check, so typing earlier would find no node.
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
        // 40 comes from prepareDevice: the reader app resumed 50 and paused 20 minutes ago (30
        // minutes), the chat app 15 to 5 minutes ago (10).
        waitFor("۴۰ دقیقه") // the phone tile: 30 + 10 minutes of fed use
        awaitThat { server { ApiClient.api().screenTimeGet(token, 1) }.rows.firstOrNull()?.totalMinutes == 40 }
    }

    @Test
    fun healthRecordsAreShownAndSyncedToTheServer() {
        val token = backend.addAccount("09124444444", "رها", "2222")
        launch()
        logIn("09124444444", "2222")
        waitFor("اتصال") // the health card, not connected yet
        // Access granted in Health Connect's own settings while the app is in the background.
        app!!.pause()
        HealthConnectStub.granted += HealthConnectManager(context).permissions
        val now = Instant.now()
        HealthConnectStub.records += StepsRecord(now.minus(30, ChronoUnit.MINUTES), null, now.minusSeconds(60), null, 4321, Metadata.manualEntry())
        // A watch's per-second records: more than the 1000 that Health Connect answers in one page.
        HealthConnectStub.records += (1L..1000L).map { StepsRecord(now.minusSeconds(60 + it), null, now.minusSeconds(59 + it), null, 4, Metadata.manualEntry()) }
        app!!.resume()
        // 4321 from the single record plus 1000 records of 4 steps gives 8321; that total needs
        // all 1001 records, so a read that stopped after the first 1000 would show less.
        waitFor("۸۳۲۱") // the health card's steps
        awaitThat { server { ApiClient.api().healthGet(token, 1) }.data?.rows?.firstOrNull()?.steps == 8321 }
    }

    @Test
    fun goalsAndSubjectsAreEditedInTheirDialogsAndKeptTogetherOnTheServer() {
        val token = backend.addAccount("09125555555", "آرش", "3333")
        launch()
        logIn("09125555555", "3333")
        waitFor("آرش")
        // hasSetTextAction narrows the match to editable fields, so a plain text with the same
        // words is not picked.
        fun field(label: String) = rule.onNode(hasText(label) and hasSetTextAction())
        rule.onNodeWithTag("home_screen_scroll").performScrollToNode(hasText("اهداف من"))
        rule.onNodeWithText("اهداف من").performClick()
        field("پایه").performTextInput("یازدهم")
        field("مدرسه").performTextInput("البرز")
        field("هدف").performTextInput("پزشکی")
        field("تارگت جدید").performTextInput("رتبه زیر ۱۰۰۰")
        rule.onNodeWithContentDescription("افزودن").performClick()
        rule.onNodeWithText("ذخیره").performClick()
        // Waiting for the goals to be stored before opening the subjects dialog lets the final
        // checks show that the later subjects save kept grade, school, goal and target.
        awaitThat { server { ApiClient.api().profileGet(token) }.data?.goal == "پزشکی" }

        rule.onNodeWithTag("nav_profile").performClick()
        rule.onNodeWithTag("profile_screen").performScrollToNode(hasText("دروس و ضریب‌ها"))
        // Relies on the subjects section's edit button being the last node with this description
        // on the profile screen.
        rule.onAllNodesWithContentDescription("ویرایش").onLast().performClick()
        for ((title, coef) in listOf("ریاضی" to "3", "فیزیک" to "2")) {
            field("نام درس").performTextInput(title)
            // Replacement rather than input, so whatever the field already holds is not left in
            // front of the coefficient.
            field("ضریب").performTextReplacement(coef)
            rule.onNodeWithText("افزودن درس").performClick()
        }
        rule.onNodeWithText("ذخیره").performClick()
        waitFor("ضریب 3.0") // the Profile tab's subjects
        awaitThat { server { ApiClient.api().profileGet(token) }.data?.subjects.orEmpty().size == 2 }
        val saved = server { ApiClient.api().profileGet(token) }.data!!
        assertEquals(listOf("یازدهم", "البرز", "پزشکی"), listOf(saved.grade, saved.school, saved.goal))
        assertEquals(listOf("رتبه زیر ۱۰۰۰"), saved.getTargetTexts())
        assertEquals(listOf("ریاضی" to 3.0, "فیزیک" to 2.0), saved.subjects!!.map { it.displayTitle to it.coefValue })
        waitFor("• رتبه زیر ۱۰۰۰")
    }

    @Test
    fun theWeeksAnalysisOpensFromTheFocusTabAndShowsTheServersText() {
        val token = backend.addAccount("09126666666", "کیان", "4444")
        server { ApiClient.api().addStudyLog(StudyLogRequest(token = token, subject = "فیزیک", minutes = 50, topic = "نوسان", rating = 5)) }
        launch()
        logIn("09126666666", "4444")
        waitFor("۵۰ دقیقه") // the dashboard with the log has loaded
        rule.onNodeWithTag("nav_focus").performClick()
        rule.onNodeWithText("آمار").performClick()
        rule.onNodeWithTag("analyze_week").performClick()
        // Matched as one exact string: it carries the single log's 50 minutes, its one session and
        // day, the same subject as both most and least, and its rating 5 as 5.0.
        waitFor("تحلیل جایگزین (هوش مصنوعی در دسترس نیست؛ از داده‌های خودت ساخته شده): در 7 روز گذشته 50 دقیقه در 1 جلسه و 1 روز مطالعه کرده‌ای. " +
            "بیشترین: فیزیک (50 دقیقه)؛ کمترین: فیزیک (50 دقیقه). میانگین امتیاز جلسه‌ها: 5.0 از ۵.")
        rule.onNodeWithText("بستن").performClick()
        // Waits until no node shows the dialog's title, so the close has really taken effect.
        awaitThat { rule.onAllNodesWithText("تحلیل هفته").fetchSemanticsNodes().isEmpty() }
    }
}
