package com.example.viewmodel

import android.content.Context
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.test.core.app.ApplicationProvider
import com.example.data.ApiClient
import com.example.data.ApiResult
import com.example.data.ApiService
import com.example.data.AuthStore
import com.example.stubs.BackendStub
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf

/** The backend stand-in, and view models joined to it the way MainActivity joins them. */
class StandIn {
    val stub = BackendStub()
    private val base = stub.start()
    val store = AuthStore(ApplicationProvider.getApplicationContext<Context>())
    private val owner = ViewModelStore()
    private var n = 0

    init {
        ApiClient.configure(base)
        runBlocking { store.clear() }
    }

    /** MainActivity's onCreate: api, store, connectivity, then bootstrapAuth(). */
    fun viewModel(online: Boolean = true): StudentAppViewModel {
        val vm = ViewModelProvider(owner, ViewModelProvider.NewInstanceFactory())["vm${n++}", StudentAppViewModel::class.java]
        vm.setApi(ApiClient.api())
        vm.setAuthStore(store)
        vm.setOnline(online)
        vm.bootstrapAuth()
        vm.await { it.splashStep == SplashStep.READY }
        return vm
    }

    /** A seeded account, logged in through the login screen's calls; returns the view model and the token. */
    fun signedIn(phone: String = "09120000001", name: String = "سارا", password: String = "1234"): Pair<StudentAppViewModel, String> {
        val token = stub.addAccount(phone, name, password)
        val vm = viewModel()
        vm.checkPhone(phone)
        vm.await { it.phoneChecked == true }
        vm.login(password)
        // The loads the log-in starts have come back, so none lands after a test's own.
        vm.await { it.isLoggedIn && it.hourlyToday != null && it.appSummary != null }
        settle()
        return vm to token
    }

    /** The stand-in seen from outside the view model. */
    val api: ApiService get() = ApiClient.api()

    /**
     * Clears the view models as the activity's end would, and runs what their cancelled work still
     * posts: a DataStore edit left waiting for the main looper would block the next test's store.
     */
    fun stop() {
        owner.clear()
        drainMainLooper()
        stub.stop()
    }
}

/** Runs the main looper until it has stayed idle for a while, so work that ended view models still post has run. */
fun drainMainLooper() {
    var quiet = 0
    while (quiet < 20) {
        quiet = if (shadowOf(Looper.getMainLooper()).isIdle) quiet + 1 else 0
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

/** Runs the main looper (where the view model resumes) until [done] holds; fails after 10 s. */
fun awaitThat(what: () -> Any? = { null }, done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10_000
    while (!done()) {
        check(System.currentTimeMillis() < deadline) { "timed out in ${what()}" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

fun StudentAppViewModel.await(done: (AppUiState) -> Boolean) = awaitThat({ uiState.value }) { done(uiState.value) }

/** Lets queued work on the main looper run for a moment (for "nothing more happens" checks). */
fun settle() {
    repeat(30) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

/** A call straight to the stand-in, to see what reached it. */
fun <T> server(call: suspend () -> ApiResult<T>): T = when (val r = runBlocking { call() }) {
    is ApiResult.Ok -> r.data
    is ApiResult.Fail -> error("stand-in refused: ${r.message}")
}
