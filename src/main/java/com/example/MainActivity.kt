package com.example

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.data.ApiClient
import com.example.data.AuthStore
import com.example.data.NetworkMonitor
import com.example.data.ScreenTimeManager
import com.example.ui.screens.GuestRecoveryScreen
import com.example.ui.screens.LoginScreen
import com.example.ui.screens.SplashScreen
import com.example.ui.theme.StudentOSTheme
import com.example.ui.theme.StudentTheme
import com.example.viewmodel.StudentAppViewModel
import androidx.activity.viewModels

class MainActivity : ComponentActivity() {
    private val viewModel: StudentAppViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        // Bind real backend — guarded so the app still opens if configuration fails.
        try {
            ApiClient.configure("https://api.example/")
            viewModel.setApi(ApiClient.api())
        } catch (e: Exception) {
            // Continue without a configured backend.
        }

        // Bind persistent auth store.
        viewModel.setAuthStore(AuthStore(applicationContext))

        // Monitor connectivity and pass the current state to the view model.
        val netMonitor = NetworkMonitor(applicationContext)
        // The monitor is started before its current value is read, so the view model gets a real
        // connectivity reading before the first frame.
        netMonitor.start()
        viewModel.setOnline(netMonitor.isOnline().value)

        // On every cold start: restore the auth state.
        viewModel.bootstrapAuth()

        // Refresh health-connect permission flag early.
        viewModel.refreshHealthPermissionState(applicationContext)

        // UX: ask user for Usage Access once so screen-time data works as expected.
        maybeAskUsageAccessOnce()

        setContent {
            val uiState by viewModel.uiState.collectAsStateWithLifecycle()
            // Until the flow emits, the UI treats the device as online, so the offline banner does
            // not flash on launch.
            val isOnline by netMonitor.isOnline().collectAsStateWithLifecycle(initialValue = true)
            val ctx = LocalContext.current.applicationContext

            // This effect is keyed only on connectivity, so logging in alone does not trigger a
            // flush. uiState is read as it stands when the effect starts.
            LaunchedEffect(isOnline) {
                viewModel.setOnline(isOnline)
                if (isOnline && uiState.isLoggedIn) {
                    // Push locally-buffered ops to server
                    try { viewModel.flushPendingOps() } catch (_: Exception) {}
                }
            }

            // Reload from server whenever auth state changes (login success → fresh data)
            LaunchedEffect(uiState.isLoggedIn, isOnline) {
                // This effect restarts whenever login state or connectivity changes, cancelling
                // the previous run. Each optional load has its own try, so one failure does not
                // skip the loads after it.
                if (uiState.isLoggedIn && isOnline) {
                    viewModel.loadDashboard()
                    try { viewModel.loadProfileSync(silent = true) } catch (_: Exception) {}
                    try { viewModel.loadCommunity(silent = true) } catch (_: Exception) {}
                    try { viewModel.loadAppSummary() } catch (_: Exception) {}
                    try { viewModel.loadScreenTimeHistory() } catch (_: Exception) {}
                    try { viewModel.startSyncTicker() } catch (_: Exception) {}
                }
                // Background sync while logged in
                if (uiState.isLoggedIn) {
                    // This runs even when offline, and again on every connectivity change while
                    // logged in.
                    try { viewModel.syncScreenTime(ctx) } catch (_: Exception) {}
                    runCatching { viewModel.syncHealthData(ctx) }
                }
            }

            StudentOSTheme(darkTheme = uiState.isDarkMode) {
                // The whole tree is laid out right-to-left whatever the device locale is.
                CompositionLocalProvider(
                    androidx.compose.ui.platform.LocalLayoutDirection provides
                        androidx.compose.ui.unit.LayoutDirection.Rtl
                ) {
                    // Box stacks its children in order, so the splash declared last is drawn over
                    // the login screen or the app.
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(StudentTheme.colors.background),
                        contentAlignment = Alignment.TopStart
                    ) {
                        if (!uiState.isLoggedIn) {
                            // weight(1f) on the screen below lets it take whatever height the
                            // offline banner leaves.
                            Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                                if (!isOnline) GlobalOfflineBanner()
                                if (uiState.guestRecoveryVisible) {
                                    GuestRecoveryScreen(
                                        viewModel = viewModel,
                                        onBack = {
                                            viewModel.closeGuestRecovery()
                                            viewModel.resetPhoneCheck()
                                        },
                                        modifier = Modifier.weight(1f)
                                    )
                                } else {
                                    LoginScreen(viewModel = viewModel, modifier = Modifier.weight(1f))
                                }
                            }
                        } else {
                            StudentAppRoot(viewModel = viewModel)
                        }
                        
                        // Splash loading screen on top of everything during bootstrap
                        AnimatedVisibility(
                            visible = uiState.isBootstrapping,
                            enter = fadeIn(animationSpec = tween(0)), // Immediate appearance
                            exit = fadeOut(animationSpec = tween(420))   // Smooth fade out
                        ) {
                            SplashScreen(step = uiState.splashStep, isOnline = isOnline)
                        }
                    }
                }
            }
        }
    }

    /**
     * The rationale is shown at most once. The flag is set if access is already granted, or when
     * the dialog closes by any route. If anything here throws first, the flag stays unset and this
     * runs again on the next start.
     */
    private fun maybeAskUsageAccessOnce() {
        try {
            val prefs = getSharedPreferences("focusflow_prefs", MODE_PRIVATE)
            val shownKey = "usage_rationale_shown"
            if (prefs.getBoolean(shownKey, false)) return
            val has = ScreenTimeManager(applicationContext).hasPermission()
            if (has) {
                prefs.edit().putBoolean(shownKey, true).apply()
                return
            }
            AlertDialog.Builder(this)
                .setTitle("دسترسی به اسکرین‌تایم")
                .setMessage(
                    "فوکوس‌فلو برای نمایش واقعی میزان استفاده از گوشی و تحلیل عادت‌هایت، " +
                        "به دسترسی «دسترسی به داده‌های مصرف» نیاز دارد. در صفحه‌ی بعد، فوکوس‌فلو را پیدا و اجازه را روشن کن."
                )
                .setPositiveButton("باز کردن تنظیمات") { d, _ ->
                    d.dismiss()
                    // startActivity throws ActivityNotFoundException when no activity handles this
                    // settings action.
                    try { startActivity(Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)) } catch (_: Exception) {}
                }
                .setNegativeButton("بعداً", null)
                .setOnDismissListener {
                    // This fires for both buttons and for back or outside-tap cancels, so "later"
                    // also counts as shown.
                    prefs.edit().putBoolean(shownKey, true).apply()
                }
                .show()
        } catch (_: Exception) {}
    }

    /**
     * onResume also follows the first onCreate, so on a cold start these syncs run alongside the
     * composed effects. They run whether or not the user is logged in.
     */
    override fun onResume() {
        super.onResume()
        // Re-sync whenever the app comes back to foreground.
        try { viewModel.syncScreenTime(applicationContext) } catch (_: Exception) {}
        runCatching { viewModel.syncHealthData(applicationContext) }
        try { viewModel.refreshAiInsightSilently() } catch (_: Exception) {}
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
