package com.example

import android.app.AppOpsManager
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Process
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.stubs.BackendStub
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowUsageStatsManager
import kotlin.system.exitProcess

/** Starts the app: Robolectric needs a JUnit runner to build its sandbox, so main() runs AppWindow
 *  through JUnitCore; AppWindow starts the backend stand-in, MainActivity against it, and writes
 *  target/screenshots/start.png. */
fun main() {
    val result = JUnitCore().apply { addListener(org.junit.internal.TextListener(System.out)) }
        .run(AppWindow::class.java)
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}

/** The device's part of a run: a validated internet connection, usage access granted and the
 *  last hour's use of two apps (40 minutes in all). */
fun prepareDevice(context: Context, now: Long = System.currentTimeMillis()) {
    val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val caps = ShadowNetworkCapabilities.newInstance()
    shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    shadowOf(context.getSystemService(AppOpsManager::class.java))
        .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.packageName, AppOpsManager.MODE_ALLOWED)
    val usage = shadowOf(context.getSystemService(UsageStatsManager::class.java))
    fun event(pkg: String, type: Int, minutesAgo: Int) = usage.addEvent(
        ShadowUsageStatsManager.EventBuilder.buildEvent()
            .setPackage(pkg).setEventType(type).setTimeStamp(now - minutesAgo * 60_000L).build()
    )
    event("com.example.reader", UsageEvents.Event.ACTIVITY_RESUMED, 50)
    event("com.example.reader", UsageEvents.Event.ACTIVITY_PAUSED, 20)
    event("com.example.chat", UsageEvents.Event.ACTIVITY_RESUMED, 15)
    event("com.example.chat", UsageEvents.Event.ACTIVITY_PAUSED, 5)
}

/**
 * The start's window: a phone, 640x1280 px. Not wider than 320dp: Robolectric gives a dialog's
 * window the whole screen's width, so on a wider screen every layout pass measures a dialog first
 * at the platform's preferred dialog width (320dp), then at full width; a text field in it changes
 * with each, asks for layout again, and Compose never gets idle (Robolectric issue 8460).
 */
const val START_WINDOW = "w320dp-h640dp-xhdpi"

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = START_WINDOW)
class AppWindow {
    @Test
    fun show() {
        val backend = BackendStub()
        System.setProperty("api.base.url", backend.start())
        try {
            prepareDevice(ApplicationProvider.getApplicationContext())
            Robolectric.buildActivity(MainActivity::class.java).setup().use { controller ->
                repeat(30) { ShadowLooper.idleMainLooper(); Thread.sleep(100) }
                saveScreenshot(controller.get(), System.getProperty("screenshot", "target/screenshots/start.png"))
            }
        } finally {
            backend.stop()
        }
    }
}
