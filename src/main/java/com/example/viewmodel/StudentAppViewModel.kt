/*
 * Holds the app's whole screen state in one StateFlow of AppUiState and turns user actions and
 * server replies into new copies of it. Most actions launch a coroutine in viewModelScope. It
 * reads the token from the AuthStore, gets an ApiService, wraps the call in ApiClient.safe and
 * branches on ApiResult.Ok or Fail. Server data is cached as Moshi JSON in the AuthStore and
 * applied again at start-up or when offline. Writes made offline, or that fail, are queued as
 * typed JSON operations that flushPendingOps replays later. bootstrapAuth or a successful login
 * starts the loaders and the periodic sync loops, and logout stops them; a local focus countdown
 * and Tehran-dated day lookups fill in the rest of the state.
 */
package com.example.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.AboutPayloadDto
import com.example.data.AiMessage
import com.example.data.ApiClient
import com.example.data.ApiResult
import com.example.data.ApiService
import com.example.data.AppSummaryResponse
import com.example.data.AuthStore
import com.example.data.DashboardResponse
import com.example.data.HealthConnectManager
import com.example.data.LoginRequest
import com.example.data.LoginResponse
import com.example.data.ProfileSubjectDto
import com.example.data.ProfileSyncDto
import com.example.data.ProfileSyncRequest
import com.example.data.ProfileSyncResponse
import com.example.data.ScreenTimeRowDto
import com.example.data.ScreenTimeSnapshot
import com.example.data.TicketRequest
import com.example.data.TicketReply
import com.example.data.generateRecoveryKey
import com.example.model.AppUsageItem
import com.example.model.CompletedSessionSummary
import com.example.model.HealthData
import com.example.model.StudyLogEntry
import com.example.model.SubjectItem
import com.example.model.SubjectType
import com.example.ui.faTodayYmd
import com.example.ui.screens.DayDetailData
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/**
 * setApi and setAuthStore should be called before the network and storage paths are used: with no
 * AuthStore, token() returns null and most loaders and senders return early without any message.
 */
class StudentAppViewModel : ViewModel() {
    /**
     * Every change in this class goes through update with copy, so coroutines running side by side
     * each apply their change to the latest value. It is internal so that functions elsewhere in
     * the module, which receive this view model, can change it too.
     */
    internal val _uiState = MutableStateFlow(AppUiState())
    val uiState: StateFlow<AppUiState> = _uiState.asStateFlow()

    /**
     * Countdown of the focus timer; startFocus and startTimerCountdown cancel it before replacing
     * it, and endFocus and onCleared cancel it.
     */
    private var timerJob: Job? = null
    /**
     * Loops started in startSyncTicker; stopSyncTicker cancels them and sets them back to null.
     */
    private var healthTickerJob: Job? = null
    private var heartTickerJob: Job? = null
    /**
     * Periods of the heart-rate loop and the full health loop in startSyncTicker; the general sync
     * loop uses a fixed 120 seconds instead.
     */
    private val HEART_SYNC_INTERVAL_MS: Long = 60_000L // 60s
    private val HEALTH_FULL_SYNC_INTERVAL_MS: Long = 300_000L // 5min
    /**
     * While this job is active, startSyncTicker returns at once, before it checks the health and
     * heart loops.
     */
    private var syncTickerJob: Job? = null

    /**
     * Set only by syncHealthData, and always to the application context; until then every loop
     * skips its health work.
     */
    private var lastHealthSyncContext: Context? = null
    internal fun getLastHealthSyncContext(): Context? = lastHealthSyncContext

    /**
     * Injected service; when it is null, getApiOrNull falls back to ApiClient.api().
     */
    private var api: ApiService? = null
    fun setApi(api: ApiService?) { this.api = api }

    /**
     * Source of the token, the profile fields, all caches and the pending-op queue; while it is
     * null, token() returns null.
     */
    private var authStore: AuthStore? = null
    fun getAuthStore(): AuthStore? = authStore
    fun setAuthStore(store: AuthStore?) { authStore = store }

    // A plain (not lazy) private val has no getter of its own, so getDashboardMoshi() can sit beside it.
    private val dashboardMoshi: Moshi =
        Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
    private fun getDashboardMoshi(): Moshi = dashboardMoshi

    private var screenTimeGranted: Boolean = false
    internal fun setScreenTimeGranted(granted: Boolean) { screenTimeGranted = granted }
    /**
     * Prefers the injected service and otherwise asks ApiClient; an exception from ApiClient.api()
     * yields null, which callers treat like being offline and return early.
     */
    internal fun getApiOrNull(): ApiService? {
        return api ?: try {
            ApiClient.api()
        } catch (_: Exception) {
            null
        }
    }
    /**
     * Suspends on the AuthStore; null when no store is set or it holds no token.
     */
    internal suspend fun token(): String? = authStore?.token()

    // ---------- Connectivity ----------
    // Only records the state: MainActivity flushes the pending ops when it reports a reconnect.
    fun setOnline(online: Boolean) {
        _uiState.update { it.copy(isOnline = online) }
    }

    // ---------- Helpers ----------
    private fun requireOnline(): Boolean = if (_uiState.value.isOnline) true else {
        // Returns true when online; otherwise it shows a fixed notice through showToast and
        // returns false, so the actions guarded by it do nothing offline.
        showToast("برای داده\u200cی دقیق به اینترنت وصل شو"); false
    }

    fun bootstrapAuth() {
        viewModelScope.launch {
            // Each store read has its own try, so one failing call falls back to its default
            // (false, null or 0) without stopping the reads after it.
            val remembered = try { getAuthStore()?.isRemembered() == true } catch (e: Exception) { false }
            val analyzeCached = try { getAuthStore()?.analyzeCache() } catch (e: Exception) { null }
            val pending = try { getAuthStore()?.pendingOps()?.size ?: 0 } catch (e: Exception) { 0 }
            val recoveryKey = try { getAuthStore()?.recoveryKey() } catch (e: Exception) { null }
            val recoveryTicketId = try { getAuthStore()?.recoveryTicketId() } catch (e: Exception) { null }
            val hasRecovery = !recoveryKey.isNullOrBlank()
            // Example: a stored key, ticket id 12 and no remembered session give true; a ticket id
            // of 0 or null, or a remembered session, gives false.
            val openRecovery = hasRecovery && (recoveryTicketId ?: 0) > 0 && !remembered

            // A remembered session makes any stored guest recovery data obsolete.
            if (remembered && hasRecovery) {
                try { getAuthStore()?.clearRecovery() } catch (e: Exception) {}
            }

            // AUTH is published before the stored session, theme and profile fields are copied
            // into the state below.
            _uiState.update { it.copy(splashStep = SplashStep.AUTH) }

            val darkTheme = try { getAuthStore()?.isDarkTheme() == true } catch (e: Exception) { false }
            // pendingCount comes from the stored queue size, so the counter is right before any
            // flush runs; a blank analyze cache becomes null.
            _uiState.update { s ->
                s.copy(
                    isDarkMode = darkTheme,
                    isLoggedIn = remembered,
                    phone = (try { getAuthStore()?.phone() } catch (e: Exception) { null }).orEmpty(),
                    profileName = (try { getAuthStore()?.name() } catch (e: Exception) { null }).orEmpty(),
                    aiAnalysisCached = analyzeCached?.takeIf { it.isNotBlank() },
                    guestRecoveryVisible = openRecovery,
                    guestRecoveryLoading = openRecovery,
                    pendingCount = pending
                )
            }
            // Runs after guestRecoveryVisible and guestRecoveryLoading are already set true.
            if (openRecovery) loadGuestRecoveryThread(silent = true)

            if (remembered) {
                // Signed in: restore the cached state and start all loaders.
                _uiState.update { it.copy(splashStep = SplashStep.DATA) }
                // restoreCachedState launches its own coroutine, so the network loaders below
                // start without waiting for the cached data to be applied.
                restoreCachedState()

                // loadProfileFromServer fetches the dashboard; each of these loaders launches on
                // its own, so they may finish in any order.
                loadProfileFromServer()
                loadProfileSync()
                loadCommunity(true)
                loadTickets()
                loadAppSummary()
                loadScreenTimeHistory()
                // Only the remembered path starts the loops here; a fresh login starts them
                // through onLoggedInFresh.
                startSyncTicker()
            }
            // READY is set whether or not a session was remembered, and the 350 ms pause keeps it
            // visible before isBootstrapping goes false.
            _uiState.update { it.copy(splashStep = SplashStep.READY) }
            delay(350)

            _uiState.update { it.copy(isBootstrapping = false) }
        }
    }

    fun refreshHealthPermissionState(context: Context) {
        // Runs the refreshHealthPermissionState function that takes this view model on the IO
        // dispatcher.
        viewModelScope.launch(Dispatchers.IO) {
            refreshHealthPermissionState(context, this@StudentAppViewModel)
        }
    }

    // ─── Dashboard cache ──────────────────────────────────────────────────────
    // Restores the cached dashboard and profile state from the AuthStore.

    private fun restoreCachedState() {
        // The dashboard cache is applied before the profile cache; a failure in either is
        // swallowed by the shared catch, but the app summary restore below still runs.
        viewModelScope.launch {
            try {
                // 1. Restore dashboard cache
                getAuthStore()?.dashboardJson()?.takeIf { it.isNotBlank() }?.let { json ->
                    val adapter = getDashboardMoshi().adapter(DashboardResponse::class.java)
                    val dashboard = try { adapter.fromJson(json) } catch (_: Exception) { null }
                    // A dashboard JSON that cannot be parsed is skipped and the state is left as
                    // it is.
                    if (dashboard != null) applyDashboard(dashboard)
                }

                // 2. Restore profile cache
                getAuthStore()?.profileJson()?.takeIf { it.isNotBlank() }?.let { json ->
                    applyProfileSyncJson(json)
                }
            } catch (_: Exception) {}

            // 3. Restore app summary cache
            restoreAppSummaryCache()
        }
    }

    // ─── Background Sync Ticker ───────────────────────────────────────────────

    fun startSyncTicker() {
        // Guard against double-start
        if (syncTickerJob?.isActive == true) return

        // Every 2 min - flush offline ops, then refresh data while online
        syncTickerJob = viewModelScope.launch {
            // Each pass waits two minutes first, so nothing runs at start, and the loop ends
            // itself at the first pass after logout. flushPendingOps only launches its own
            // coroutine, so the reloads below can run before the queued ops are sent.
            while (true) {
                delay(120_000L)
                if (!_uiState.value.isLoggedIn) break
                try { flushPendingOps() } catch (_: Exception) {}
                try {
                    if (_uiState.value.isOnline) {
                        // loadProfile suspends until the dashboard call ends; the other loaders
                        // only launch coroutines and return.
                        loadProfile()
                        loadProfileSync(silent = true)
                        loadCommunity(silent = true)
                        loadAppSummary()
                        loadScreenTimeHistory()
                        // Health data is synced here only after syncHealthData has stored a
                        // context at least once.
                        getLastHealthSyncContext()?.let { ctx ->
                            syncHealthData(ctx)
                        }
                    }
                } catch (_: Exception) {}
            }
        }

        // Full health sync every HEALTH_FULL_SYNC_INTERVAL_MS
        if (healthTickerJob?.isActive != true) {
            // Started only when no health loop is active, so repeated calls do not stack two
            // health loops.
            healthTickerJob = viewModelScope.launch {
                while (true) {
                    delay(HEALTH_FULL_SYNC_INTERVAL_MS)
                    if (!_uiState.value.isLoggedIn) break
                    // Without a stored context the pass is skipped, but the loop keeps running.
                    val ctx = getLastHealthSyncContext() ?: continue
                    try { syncHealthData(ctx) } catch (_: Exception) {}
                }
            }
        }

        // Heart rate only sync every HEART_SYNC_INTERVAL_MS
        if (heartTickerJob?.isActive == true) return
        // The heart loop reads only today's heart rate through syncHeartRateOnly; a live heart
        // loop already ended the call at the check above.
        heartTickerJob = viewModelScope.launch {
            while (true) {
                delay(HEART_SYNC_INTERVAL_MS)
                if (!_uiState.value.isLoggedIn) break
                val ctx = getLastHealthSyncContext() ?: continue
                try { syncHeartRateOnly(ctx) } catch (_: Exception) {}
            }
        }
    }

    fun stopSyncTicker() {
        // Cancels all three loops and sets them to null so that the next startSyncTicker launches
        // new ones; the focus countdown is not touched.
        try { syncTickerJob?.cancel() } catch (_: Exception) {}
        try { healthTickerJob?.cancel() } catch (_: Exception) {}
        try { heartTickerJob?.cancel() } catch (_: Exception) {}
        syncTickerJob = null
        healthTickerJob = null
        heartTickerJob = null
    }

    // ─── Logout ──────────────────────────────────────────────────────────────

    fun logout() {
        viewModelScope.launch {
            // The stored session is cleared before the loops stop; the loops would also end on
            // their own at their next check of isLoggedIn.
            try { getAuthStore()?.clear() } catch (_: Exception) {}
            stopSyncTicker()
            // Clear the session-bound state, keep the rest
            _uiState.update {
                // Fields not listed here, such as healthPermissionGranted, keep their values.
                it.copy(
                    isLoggedIn = false,
                    profileName = "",
                    profileSyncing = false,
                    pendingCount = 0,
                    communityPosts = emptyList()
                )

            }
        }
    }

    fun showToast(msg: String) {
        // Every call launches its own clear, which sets toastMessage to null 3.5 s later whatever
        // message is shown at that moment.
        _uiState.update { it.copy(toastMessage = msg) }
        viewModelScope.launch { delay(3500); _uiState.update { it.copy(toastMessage = null) } }
    }

    fun checkPhone(phone: String) {
        val p = phone.trim()
        // The trimmed number needs at least 10 characters; a 9-character input shows an error and
        // makes no request.
        if (p.length < 10) { _uiState.update { it.copy(authError = "شماره موبایل را کامل وارد کن") }; return }
        if (!requireOnline()) return
        viewModelScope.launch {
            // The trimmed phone is stored in the state here, and register and login later read it
            // from there.
            _uiState.update { it.copy(authLoading = true, authError = null, phone = p) }
            val api = getApiOrNull()
            if (api == null) { _uiState.update { it.copy(authLoading = false, authError = "اینترنت وصل نیست") }; return@launch }
            // phoneChecked takes the server's exists flag; it stays null until a check succeeds,
            // and resetPhoneCheck sets it back to null.
            when (val res = ApiClient.safe { api.requestPhoneCheck(p) }) {
                is ApiResult.Ok -> _uiState.update { it.copy(authLoading = false, phoneChecked = res.data.exists) }
                is ApiResult.Fail -> _uiState.update { it.copy(authLoading = false, authError = res.message) }
            }
        }
    }

    fun resetPhoneCheck() { _uiState.update { it.copy(phoneChecked = null, authError = null) } }

    fun register(name: String, password: String) {
        // The checks run in order: online, then a non-blank name, then a password of at least 4
        // characters, so a 3-character password stops here with an error.
        if (!requireOnline()) return
        if (name.isBlank()) { _uiState.update { it.copy(authError = "اسمت را بنویس") }; return }
        if (password.length < 4) { _uiState.update { it.copy(authError = "رمز باید حداقل ۴ حرف باشد") }; return }
        viewModelScope.launch {
            _uiState.update { it.copy(authLoading = true, authError = null) }
            val api = getApiOrNull()
            if (api == null) {
                _uiState.update { it.copy(authLoading = false, authError = "اینترنت وصل نیست") }
                return@launch
            }
            // The phone comes from the state set by checkPhone, not from a parameter.
            val phone = _uiState.value.phone
            val res = ApiClient.safe { fetchRegister(api, phone, name, password) }
            when (res) {
                is ApiResult.Ok -> {
                    // A failed save is swallowed, so the user is still marked logged in for this
                    // run even when the session was not stored.
                    try { getAuthStore()?.save(res.data.token, res.data.studentId, res.data.name, phone) } catch (_: Exception) {}
                }
                is ApiResult.Fail -> {
                    _uiState.update { it.copy(authLoading = false, authError = res.message) }
                    return@launch
                }
            }
            // ثبت‌نام موفق شد → هر رکورد قدیمی بازیابی را پاک کن
            try { getAuthStore()?.clearRecovery() } catch (_: Exception) {}
            _uiState.update {
                it.copy(
                    authLoading = false,
                    isLoggedIn = true,
                    profileName = res.data.name
                )
            }
            // Starts the loaders and the sync loops, as bootstrapAuth does for a remembered
            // session.
            onLoggedInFresh()
        }
    }

    fun login(password: String) {
        if (!requireOnline()) return
        if (password.isBlank()) {
            _uiState.update { it.copy(authError = "رمز را وارد کن") }
            return
        }
        viewModelScope.launch {
            _uiState.update { it.copy(authLoading = true, authError = null) }
            val api = getApiOrNull()
            if (api == null) {
                _uiState.update { it.copy(authLoading = false, authError = "اینترنت وصل نیست") }
                return@launch
            }
            // As in register, the phone is the one checkCphone stored in the state.
            val phone = _uiState.value.phone
            val res = ApiClient.safe {
                // Logins try the phone as "0"+phone, "0 "+phone, then bare phone,
                // stopping at the first Ok result that carries a non-blank token.
                val attempts = listOf(LoginRequest(phone = "0$phone", password = password), LoginRequest(phone = "0 $phone", password = password), LoginRequest(phone = phone, password = password))
                var result: ApiResult<LoginResponse>? = null
                // If no attempt yields a token, the last result (bare phone) is the one
                // reported.
                for (a in attempts) { val r = api.login(a); if (r is ApiResult.Ok && r.data.token.isNotBlank()) { result = r; break }; result = r }
                result ?: ApiResult.Fail("{}", 401)
            }
            when (res) {
                is ApiResult.Fail -> _uiState.update { it.copy(authLoading = false, authError = res.message) }
                is ApiResult.Ok -> {
                    // Password worked: store the session and drop any prior recovery state.
                    try { authStore?.save(res.data.token, res.data.studentId, res.data.name, phone) } catch (_: Exception) {}
                    try { authStore?.clearRecovery() } catch (_: Exception) {}
                    // Resets forgotSent and guestRecoveryVisible, so the forgot-password thread
                    // left open from an earlier request is closed after a real login.
                    _uiState.update {
                        it.copy(authLoading = false, isLoggedIn = true,
                            profileName = res.data.name,
                            forgotSent = false, guestRecoveryVisible = false)
                    }
                    onLoggedInFresh()
                }
            }
        }
    }

    private fun newRecoveryKey(): String = generateRecoveryKey()

    fun forgotPassword() {
        if (!requireOnline()) return
        viewModelScope.launch {
            _uiState.update { it.copy(authLoading = true, authError = null) }
            val api = getApiOrNull()
            if (api == null) {
                _uiState.update { it.copy(authLoading = false, authError = "اینترنت وصل نیست") }
                return@launch
            }
            val phone = _uiState.value.phone
            // Reuse a stored 64-character recovery key, otherwise create and store a new one.
            val existingKey = try { authStore?.recoveryKey() } catch (_: Exception) { null }
            // A stored key of any other length is replaced, and the new key is saved before the
            // request so that a later loadGuestRecoveryThread uses the same key.
            val key = existingKey?.takeIf { it.length == 64 } ?: newRecoveryKey().also {
                try { authStore?.saveRecoveryKey(it) } catch (_: Exception) {}
            }
            // The key is sent with the request; the thread is later read with this stored key and
            // the returned ticket id.
            val res = ApiClient.safe { requestForgot(api, phone, key) }
            when (res) {
                is ApiResult.Fail -> _uiState.update { it.copy(authLoading = false, authError = res.message) }
                is ApiResult.Ok -> {
                    val ticketId = res.data.ticketId ?: 0
                    // A missing or zero ticketId only shows the server's message and stores
                    // nothing, so no recovery thread is opened.
                    if (ticketId > 0) {
                        try { authStore?.saveRecoveryTicketId(ticketId) } catch (_: Exception) {}
                        _uiState.update { it.copy(authLoading = false, forgotMessage = res.data.message, forgotSent = true, guestRecoveryVisible = true) }
                        loadGuestRecoveryThread()
                    } else {
                        _uiState.update { it.copy(authLoading = false, forgotMessage = res.data.message) }

                    }
                }
            }
        }
    }

    fun closeGuestRecovery() {
        // Hides the panel only; the stored key and ticket id stay, so openGuestRecovery can show
        // the thread again.
        _uiState.update {
            it.copy(guestRecoveryVisible = false)
        }
    }

    fun openGuestRecovery() {
        // Reloads silently; without a stored key or ticket id the load returns at once and the
        // panel keeps its last ticket.
        _uiState.update { it.copy(guestRecoveryVisible = true) }
        loadGuestRecoveryThread(silent = true)
    }

    // Loads the guest recovery ticket for the stored recovery key; when silent,
    // no loading state is shown and failures are not reported with a toast.
    fun loadGuestRecoveryThread(silent: Boolean = false) {
        viewModelScope.launch {
            // With no stored key or ticket id the coroutine returns without changing the state.
            val key = try {
                getAuthStore()?.recoveryKey()
            } catch (e: Exception) {
                null
            } ?: return@launch
            val ticketId = try {
                getAuthStore()?.recoveryTicketId()
            } catch (e: Exception) {
                null
            } ?: return@launch
            // Offline or without an API the load ends here and clears the flag that bootstrap
            // may have raised, so the spinner is never left on.
            val api = getApiOrNull()
            if (!_uiState.value.isOnline || api == null) {
                _uiState.update { it.copy(guestRecoveryLoading = false) }
                return@launch
            }
            // A silent load never raises the loading flag itself; bootstrapAuth raises it
            // beforehand for the start-up load.
            if (!silent) {
                _uiState.update { it.copy(guestRecoveryLoading = true) }
            }
            when (val result = ApiClient.safe { fetchRecoveryThread(api, key, ticketId) }) {
                is ApiResult.Ok -> {
                    // A null ticket keeps the previous one, and once a conversation has been seen
                    // hasRecoveryConversation stays true.
                    val ticket = result.data.ticket
                    _uiState.update {
                        it.copy(
                            guestRecoveryLoading = false,
                            hasRecoveryConversation =
                                it.hasRecoveryConversation || ticket != null,
                            guestRecoveryTicket = ticket ?: it.guestRecoveryTicket
                        )
                    }
                }
                is ApiResult.Fail -> {
                    _uiState.update { it.copy(guestRecoveryLoading = false) }
                    if (!silent) showToast(result.message)
                }
            }
        }
    }

    fun sendGuestRecoveryReply(body: String) {
        val clean = body.trim()
        // A blank reply after trimming is ignored without any state change.
        if (clean.isBlank()) return
        viewModelScope.launch {
            val key = try { getAuthStore()?.recoveryKey() } catch (_: Exception) { null } ?: return@launch
            val ticketId = try { getAuthStore()?.recoveryTicketId() } catch (_: Exception) { null } ?: return@launch
            // نمایش خوش‌بینانه در UI
            val nowFa = try {
                SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                    .apply { timeZone = TimeZone.getTimeZone("Asia/Tehran") }.format(Date())
            } catch (_: Exception) { "الان" }
            // On success the server's ticket replaces the whole list, and on failure this entry
            // stays visible while the queued copy waits.
            val optimistic = TicketReply(body = clean, isAdmin = false, createdAt = nowFa)
            // If no ticket is loaded yet, updatedTicket is null and no optimistic entry appears,
            // but the reply is still sent or queued. The local status becomes new.
            _uiState.update { cur ->
                val updatedTicket = cur.guestRecoveryTicket?.copy(
                    replies = (cur.guestRecoveryTicket.replies ?: emptyList()) + optimistic,
                    status = "new"
                )
                cur.copy(guestRecoveryTicket = updatedTicket, guestRecoverySending = true)
            }
            // آفلاین → روی صف
            if (!_uiState.value.isOnline || getApiOrNull() == null) {
                // The queued op carries the recovery key itself, so flushPendingOps can send it
                // from the queue alone.
                enqueuePending("recovery_reply", JSONObject()
                    .put("ticket_id", ticketId).put("body", clean).put("recovery_key", key).toString())
                _uiState.update { it.copy(guestRecoverySending = false) }
                showToast("\u0622\u0641\u0644\u0627\u06cc\u0646 \u0627\u0633\u062a \u2014 \u067e\u0627\u0633\u062e \u067e\u0633 \u0627\u0632 \u0627\u062a\u0635\u0627\u0644 \u0627\u0631\u0633\u0627\u0644 \u0645\u06cc\u200c\u0634\u0648\u062f")
                return@launch
            }
            val api = getApiOrNull() ?: return@launch
            when (val r = ApiClient.safe { api.requestRecoveryThreadReply(key, ticketId, clean) }) {

                is ApiResult.Ok -> {
                    _uiState.update {
                        it.copy(
                            guestRecoveryTicket = r.data.ticket ?: it.guestRecoveryTicket,
                            guestRecoverySending = false
                        )
                    }
                }
                is ApiResult.Fail -> {
                    // Queued with the same payload shape as the offline branch, so flushPendingOps
                    // handles both the same way.
                    enqueuePending("recovery_reply", JSONObject()
                        .put("ticket_id", ticketId).put("body", clean).put("recovery_key", key).toString())
                    _uiState.update { it.copy(guestRecoverySending = false) }
                    showToast("\u062f\u0631 \u0635\u0641 \u0627\u0631\u0633\u0627\u0644 \u0642\u0631\u0627\u0631 \u06af\u0631\u0641\u062a \u2014 \u0628\u0639\u062f\u0627\u064b \u0633\u06cc\u0646\u06a9 \u0645\u06cc\u200c\u0634\u0648\u062f")
                }
            }
        }
    }

    fun setForgotNotify(enabled: Boolean) {
        viewModelScope.launch {
            // Only persists the flag in the AuthStore; a failure is ignored.
            try { getAuthStore()?.setForgotNotify(enabled) } catch (_: Exception) {}
        }
    }

    private fun onLoggedInFresh() {
        // Unlike the remembered path in bootstrapAuth, no cached state is restored first;
        // loadDashboard falls back to the cache only when offline.
        loadDashboard()
        loadProfileSync()
        loadCommunity(silent = true)
        loadTickets()
        loadAppSummary()
        loadScreenTimeHistory()
        startSyncTicker()
    }

    fun loadDashboard() {
        // Offline it reapplies the caches; online it fetches through loadProfile and ignores its
        // Boolean result.
        if (!_uiState.value.isOnline) {
            restoreCachedState()
            return
        }
        viewModelScope.launch { loadProfile() }
    }

    fun dailyStudyTargetMinutes(): Int? {
        val targets = _uiState.value.profileTargets
        if (targets.isEmpty()) return null
        // Matches the English words study or focus, or one of two fixed keywords, after
        // lowercasing.
        val isStudy: (String) -> Boolean = { t ->
            val s = t.lowercase()
            s.contains("\u0645\u0637\u0627\u0644\u0639\u0647") || s.contains("study") ||
                s.contains("\u062a\u0645\u0631\u06a9\u0632") || s.contains("focus")
        }
        val hasTime: (String) -> Boolean = { t -> parseTargetMinutes(t) != null }
        // هدف «مطالعه/تمرکز»ِ حاوی زمان را ترجیح بده، وگرنه نخستین هدفِ حاوی زمان، وگرنه نخستین هدف مطالعه/تمرکز.
        val picked = targets.firstOrNull { isStudy(it) && hasTime(it) }
            ?: targets.firstOrNull(hasTime)
            ?: targets.firstOrNull(isStudy)
            ?: return null
        // Example: targets of "۵ ساعت در هفته" and "study 45 دقیقه" pick the second one, a study
        // target with a time, and return 45. A study target without any time is only picked last,
        // and then parses to null.
        return parseTargetMinutes(picked)
    }

    fun isDailyTargetLabel(t: String): Boolean {
        val s = t.lowercase()
        // True when any of four keywords appears; the third keyword is contained in the first two,
        // so a label that holds it alone already matches.
        return s.contains("روزانه") || s.contains("هر روز") || s.contains("روز") || s.contains("daily")
    }
    /** Parses common Persian phrases like "۵ ساعت در هفته", "12 ساعت", "۳۰ دقیقه مطالعه روزانه". */
    private fun parseTargetMinutes(raw: String): Int? {
        // Normalize Persian digits to ASCII.
        val s = raw
            .replace("۰", "0")
            .replace("۱", "1")
            .replace("۲", "2")
            .replace("۳", "3")
            .replace("۴", "4")
            .replace("۵", "5")
            .replace("۶", "6")
            .replace("۷", "7")
            .replace("۸", "8")
            .replace("۹", "9")

        // Hours win over minutes: the first number before the hours word, with an optional decimal
        // part, is multiplied by 60 and truncated. For example "1.5 ساعت" gives 90 and "۵ ساعت در
        // هفته" gives 300; words about a week do not scale the result.
        val hourMatch = Regex("""(\d+(?:\.\d+)?)\s*ساعت""").find(s)
        hourMatch?.groupValues?.get(1)?.toDoubleOrNull()?.let { h ->
            return (h * 60.0).toInt()
        }
        // Only whole minutes are read before the minutes word, so "۳۰ دقیقه" gives 30.
        val minMatch = Regex("""(\d+)\s*دقیقه""").find(s)
        minMatch?.groupValues?.get(1)?.toIntOrNull()?.let { return it }

        // Bare number heuristic: interpret as minutes if between 1..10080.
        val bare = Regex("""(\d{2,4})""").find(s)
        // Last fallback: the first run of 2 to 4 digits, kept only within 1..10080. A lone digit
        // such as "5" finds no match and yields null, and "123456" reads as 1234.
        bare?.groupValues?.get(1)?.toIntOrNull()?.let { n ->
            if (n in 1..10080) return n
        }
        return null
    }

    fun weeklyTargetMinutes(): Int? {
        val targets = _uiState.value.profileTargets
        if (targets.isEmpty()) return null

        val isWeekly = { t: String ->
            val s = t.lowercase()
            s.contains("هفته") || s.contains("هفتگی") || s.contains("week") || s.contains("weekly")
        }
        val isStudy = { t: String ->
            val s = t.lowercase()
            s.contains("مطالعه") || s.contains("study") || s.contains("تمرکز") || s.contains("focus")
        }

        // Prefers a weekly study or focus target, then any weekly one, then any study or focus
        // one. Unlike the daily pick it does not require a parsable time, so the chosen target can
        // parse to null even when a later target has a time.
        val picked = targets.firstOrNull { isWeekly(it) && isStudy(it) }
            ?: targets.firstOrNull { isWeekly(it) }
            ?: targets.firstOrNull { isStudy(it) }
            ?: return null

        return parseTargetMinutes(picked)
    }
    fun loadAppSummary(silent: Boolean = true) {
        viewModelScope.launch {
            // Token, API and the online flag are checked in turn; any missing one ends quietly,
            // whatever silent is.
            val token = token() ?: return@launch
            val api = getApiOrNull() ?: return@launch
            if (!_uiState.value.isOnline) return@launch
            when (val r = ApiClient.safe { fetchAppSummary(api, token) }) {
                is ApiResult.Ok -> {
                    // The summary is applied before the cache write, so the screen updates even if
                    // caching fails; restoreAppSummaryCache reads this JSON back.
                    applyAppSummary(r.data)
                    try {
                        val adapter = getDashboardMoshi().adapter(AppSummaryResponse::class.java)
                        getAuthStore()?.saveAppSummary(adapter.toJson(r.data))
                    } catch (_: Exception) {
                        // ignore cache write errors
                    }
                }
                is ApiResult.Fail -> if (!silent) showToast(r.message)
            }
        }
    }
    private fun applyAppSummary(summary: AppSummaryResponse) {
        _uiState.update { s ->
            val st = summary.getScreenTimeData()
            // Each screen-time field falls back to its current value when the summary lacks it;
            // the difference to yesterday needs both totals.
            val today = st?.todayTotal
            val yesterday = st?.yesterdayTotal
            // Each app's share is its minutes over today's total, clamped to 0..1: 30 of 120
            // minutes gives 0.25, and a null or zero total gives 0. An empty app list or history
            // keeps the current list.
            s.copy(
                appSummary = summary,
                screenTime = s.screenTime.copy(
                    totalMinutes = today ?: s.screenTime.totalMinutes,
                    diffYesterdayMinutes = if (today != null && yesterday != null) (today - yesterday) else s.screenTime.diffYesterdayMinutes,
                    weeklyAverageMinutes = st?.average ?: s.screenTime.weeklyAverageMinutes,
                    topApps = st?.todayRow?.apps?.map { a ->
                        AppUsageItem(
                            name = a.label ?: a.packageName ?: "—",
                            category = a.packageName ?: "",
                            minutes = a.minutes ?: 0,
                            percentage = (if ((today ?: 0) > 0) (a.minutes ?: 0).toFloat() / (today ?: 1).toFloat() else 0f).coerceIn(0f, 1f)
                        )
                    }?.takeIf { it.isNotEmpty() } ?: s.screenTime.topApps,
                    peakHour = st?.todayRow?.peak ?: s.screenTime.peakHour,
                    weeklyDaysMinutes = st?.history?.map { h -> h.date.orEmpty() to (h.totalMinutes ?: 0) }?.takeIf { it.isNotEmpty() } ?: s.screenTime.weeklyDaysMinutes
                )
            )
        }
        // Runs for fresh and cached summaries alike, so restoring the cache also recomputes the
        // day figures and may request an insight.
        applySummaryDerived(summary)
        // The insight request itself only proceeds when online, logged in and the study figures
        // changed.
        refreshAiInsightSilently()
    }

    // ── Auth ──────────────────────────────────────────────────────────────────

    /** Applies the day summaries to the selected day, today's focus figures and the delta to yesterday. */
    private fun applySummaryDerived(summary: AppSummaryResponse) {
        val stats = summary.getStats()
        val days = summary.getDays()
        // The calendar and the selected day change only when the summary has day rows.
        if (days.isNotEmpty()) {
            // Calendar marks are the dates of rows with more than zero minutes.
            val studyDates = days.filter { (it.minutes ?: 0) > 0 }.mapNotNull { it.date }.toSet()
            // To pick a default selection, a missing row for today falls back to the last row.
            val today = days.find { it.date == todayYmd() } ?: days.last()
            _uiState.update { s ->
                val sel = s.selectedDayId.ifBlank { today.date ?: todayYmd() }
                val row = days.find { it.date == sel }
                s.copy(
                    calendarDates = studyDates,
                    selectedDayId = sel,
                    selectedDayStudyMinutes = row?.minutes ?: 0,
                    selectedDaySessions = row?.sessions ?: 0
                )
            }
        }

        // Here, unlike above, a missing row for today counts as zero minutes and zero sessions.
        val today = days.find { it.date == todayYmd() }
        val yesterday = days.find { it.date == yesterdayYmd() }
        val todayMin = today?.minutes ?: 0
        val todaySess = today?.sessions ?: 0
        val yestMin = yesterday?.minutes
        // delta is null when yesterday has no row; 90 today and 60 yesterday gives 30, and no row
        // today with 60 yesterday gives -60.
        val delta = yestMin?.let { todayMin - it }

        // The selected-day figures are overwritten with today's only when today or nothing is
        // selected, so a past selection keeps what the first update set. The daily goal is 0 when
        // no target parses.
        _uiState.update { s ->
            s.copy(
                focusState = s.focusState.copy(
                    todayCompletedMinutes = todayMin,
                    completedSessionsToday = todaySess,
                    averageSessionMinutes = stats?.avgSessionMinutes ?: s.focusState.averageSessionMinutes
                ),
                selectedDayStudyMinutes = if (s.selectedDayId.isBlank() || s.selectedDayId == todayYmd()) {
                    todayMin
                } else {
                    s.selectedDayStudyMinutes
                },
                selectedDaySessions = if (s.selectedDayId.isBlank() || s.selectedDayId == todayYmd()) {
                    todaySess
                } else {
                    s.selectedDaySessions
                },
                studyTodayMinutes = todayMin,
                studyDiffYesterdayMinutes = delta,
                dailyStudyGoalMinutes = dailyStudyTargetMinutes() ?: 0
            )
        }
    }

    private fun restoreAppSummaryCache() {
        // A missing, blank or unparsable cache leaves the state unchanged; a parsed one goes
        // through applyAppSummary as if it came from the server.
        viewModelScope.launch {
            try {
                val cachedJson = authStore?.appSummary() ?: return@launch
                if (cachedJson.isBlank()) return@launch
                val adapter = getDashboardMoshi().adapter(AppSummaryResponse::class.java)
                val cachedData = adapter.fromJson(cachedJson) ?: return@launch
                applyAppSummary(cachedData)
            } catch (e: Exception) {
                // Ignore errors during cache restoration
            }
        }
    }

    /** Loads the screen-time history and applies it to the state. */
    fun loadScreenTimeHistory() {
        viewModelScope.launch {
            val token = token() ?: return@launch
            val api = getApiOrNull() ?: return@launch
            if (!_uiState.value.isOnline) return@launch
            when (val r = ApiClient.safe { fetchScreenTimeHistory(api, token) }) {
                is ApiResult.Ok -> {
                    val rows = r.data.rows
                    _uiState.update { s ->
                        val sel = s.selectedDayId.ifBlank { null }
                        // With no selected day, or a selected day missing from the rows, the phone
                        // minutes become 0.
                        val minsFromHistory = when {
                            sel != null -> rows.find { it.date == sel }?.totalMinutes ?: 0
                            else -> 0
                        }
                        s.copy(
                            screenTimeHistory = rows,
                            selectedDayPhoneMinutes = minsFromHistory
                        )
                    }
                    // Today's screen-time figures are applied in a second update from the same
                    // rows.
                    applyScreenTimeHistory(rows)
                }
                is ApiResult.Fail -> Unit
            }
        }
    }

    private fun applyScreenTimeHistory(rows: List<ScreenTimeRowDto>) {
        // An empty list leaves every screen-time field unchanged.
        if (rows.isEmpty()) return
        val today = todayYmd()
        val yesterday = yesterdayYmd()
        val todayRow = rows.find { it.date == today }
        val yestRow = rows.find { it.date == yesterday }
        // Rows are matched by the Tehran date strings from todayYmd and yesterdayYmd; a missing
        // row keeps the current value.
        val todayMinutes = todayRow?.totalMinutes
        val yestMinutes = yestRow?.totalMinutes

        _uiState.update { s ->
            val st = s.screenTime
            val screen = st.copy(
                totalMinutes = todayMinutes ?: st.totalMinutes,
                diffYesterdayMinutes = if (todayMinutes != null && yestMinutes != null) {
                    todayMinutes - yestMinutes
                } else {
                    st.diffYesterdayMinutes
                },
                topApps = todayRow?.topApps?.map { a ->
                    val m = a.minutes ?: 0
                    // Example: 45 of 180 minutes gives 0.25; the divisor falls back to 1 only when
                    // the total is zero or missing, and then the share is 0 anyway.
                    val progress = if ((todayMinutes ?: 0) > 0) m.toFloat() / (todayMinutes ?: 1) else 0f
                    AppUsageItem(
                        name = a.label ?: a.packageName ?: "—",
                        category = a.packageName ?: "",
                        minutes = m,
                        percentage = progress.coerceIn(0f, 1f)
                    )
                }?.ifEmpty { st.topApps } ?: st.topApps,
                peakHour = todayRow?.peakHour ?: st.peakHour,
                weeklyDaysMinutes = rows.map { row ->
                    (row.date ?: "") to (row.totalMinutes ?: 0)
                }.ifEmpty { st.weeklyDaysMinutes }
            )
            s.copy(screenTime = screen)
        }
    }

    private fun todayYmd(): String = ymd(0)
    private fun yesterdayYmd(): String = ymd(1)

    // Date daysAgo days back in Tehran time as yyyy-MM-dd, or "" on failure.
    private fun ymd(daysAgo: Int): String {
        return try {
            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            sdf.timeZone = TimeZone.getTimeZone("Asia/Tehran")
            // The calendar and the formatter both use Tehran time, so days change at Tehran
            // midnight; daysAgo 1 just after midnight there yields the previous Tehran date.
            val cal = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tehran"))
            cal.add(Calendar.DAY_OF_YEAR, -daysAgo)
            sdf.format(cal.time)
        } catch (e: Exception) {
            ""
        }
    }

    private fun loadProfileFromServer() {
        // Launches the suspend loadProfile without waiting; bootstrapAuth uses it.
        viewModelScope.launch { loadProfile() }
    }

    fun loadTickets(silent: Boolean = false) {
        // The online flag is checked before anything is launched; offline the call does nothing.
        if (!_uiState.value.isOnline) return
        viewModelScope.launch {
            val api = getApiOrNull() ?: return@launch
            val token = token() ?: return@launch
            // A silent load leaves ticketsLoading as it is, but both results set it false.
            if (!silent) _uiState.update { it.copy(ticketsLoading = true) }
            when (val result = ApiClient.safe { fetchTickets(api, token) }) {
                is ApiResult.Ok -> _uiState.update { it.copy(tickets = result.data.allTickets, ticketsLoading = false) }
                is ApiResult.Fail -> {
                    _uiState.update { it.copy(ticketsLoading = false) }
                    if (!silent) showToast(result.message)
                }
            }
        }
    }

    fun sendTicket(subject: String, body: String, onDone: () -> Unit = {}) {
        viewModelScope.launch {
            // Without a token nothing is sent or queued and onDone is not called.
            val token = token() ?: return@launch
            val name = try { authStore?.name() } catch (_: Exception) { null } ?: ""
            val phone = try { authStore?.phone() } catch (_: Exception) { null } ?: _uiState.value.phone
            if (!_uiState.value.isOnline) {
                // The queued op keeps only subject and body; flushPendingOps reads the name and
                // phone again when it sends it.
                enqueuePending("ticket", JSONObject().put("subject", subject).put("body", body).toString())
                showToast("آفلاین است — تیکت بعداً ارسال می‌شود")
                onDone(); return@launch
            }
            val api = getApiOrNull() ?: return@launch
            // On success the list is reloaded silently; on failure the ticket is queued, and
            // onDone runs in both cases.
            when (val result = ApiClient.safe { api.createTicket(TicketRequest(token, subject, body, name, phone)) }) {
                is ApiResult.Ok -> { loadTickets(silent = true); showToast("✓ تیکت شما ثبت شد"); onDone() }
                is ApiResult.Fail -> {
                    enqueuePending("ticket", JSONObject().put("subject", subject).put("body", body).toString())
                    showToast("در صف ارسال قرار گرفت — بعداً سینک می‌شود"); onDone()
                }
            }
        }
    }

    /**
     * Optimistic-UI ticket reply.
     * The reply bubble appears instantly in the chat thread. Online → it is sent
     * right away and the tickets are reloaded; if sending fails it is queued via
     * [enqueuePending]. Offline → it is queued via [enqueuePending] and sent once
     * connectivity returns.
     */
    fun replyTicket(ticketId: Int, body: String, onDone: () -> Unit) {
        val clean = body.trim()
        // Blank bodies and ticket ids of zero or less are ignored before anything is launched.
        if (clean.isBlank() || ticketId <= 0) return
        viewModelScope.launch {
            val token = token() ?: return@launch
            val nowIso = try {
                java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).apply {
                    timeZone = java.util.TimeZone.getTimeZone("Asia/Tehran")
                }.format(java.util.Date())
            } catch (e: Exception) { "الان" }

            // Optimistic bubble visible in the thread immediately.
            val optimistic = TicketReply(
                body = clean, isAdmin = false, createdAt = nowIso
            )
            // The bubble is appended to the matching ticket and its status set to new; all other
            // tickets stay as they were.
            _uiState.update { state ->
                state.copy(ticketReplySending = true, tickets = state.tickets.map { t ->
                    if (t.id == ticketId) t.copy(status = "new", replies = (t.replies ?: emptyList()) + optimistic) else t
                })
            }
            // onDone runs right after the optimistic update, before any network call, so the
            // caller does not wait for the send.
            onDone()

            if (!_uiState.value.isOnline) {
                enqueuePending("ticket_reply", JSONObject().put("ticket_id", ticketId).put("body", clean).toString())
                _uiState.update { it.copy(ticketReplySending = false) }
                showToast("آفلاین است — پاسخ پس از اتصال ارسال می‌شود")
                return@launch
            }
            // Without a service the sending flag is cleared and the reply is neither sent nor
            // queued.
            val api = getApiOrNull() ?: run {
                _uiState.update { it.copy(ticketReplySending = false) }
                return@launch
            }
            when (ApiClient.safe { sendTicketReply(api, token, ticketId, clean) }) {

                is ApiResult.Ok -> {
                    _uiState.update { it.copy(ticketReplySending = false) } // real thread arrives with the loadTickets refresh below
                    loadTickets(silent = true)
                }
                is ApiResult.Fail -> {
                    _uiState.update { it.copy(ticketReplySending = false) }
                    // Queued with the same ticket_id and body keys that flushPendingOps reads for
                    // ticket_reply.
                    enqueuePending("ticket_reply", JSONObject().put("ticket_id", ticketId).put("body", clean).toString())
                    showToast("در صف ارسال قرار گرفت — بعداً سینک می‌شود")
                }
            }
        }
    }

    fun loadAbout() {
        viewModelScope.launch {

            // The cached copy is read and shown first, so the page has content even when the
            // request below fails or is skipped.
            val cachedRaw = try {
                getAuthStore()?.aboutCache()
            } catch (_: Exception) {
                null
            }

            // Show the cached page first; if it can't be parsed, show the raw cached text.
            if (!cachedRaw.isNullOrBlank()) {
                try {
                    val cached = dashboardMoshi
                        .adapter(AboutPayloadDto::class.java)
                        .fromJson(cachedRaw)
                    // A cache that parses to null is shown as raw text, as is one that throws.
                    if (cached == null) {
                        _uiState.update { it.copy(aboutText = cachedRaw) }
                    } else {
                        _uiState.update {
                            it.copy(
                                aboutText = cached.body,
                                aboutPayload = cached
                            )
                        }
                    }
                } catch (_: Exception) {
                    _uiState.update { it.copy(aboutText = cachedRaw) }
                }
            }

            // Offline, the cached copy shown above stays and aboutLoading is never raised.
            if (!_uiState.value.isOnline) return@launch

            val api = getApiOrNull() ?: return@launch

            _uiState.update { it.copy(aboutLoading = true) }

            when (val result = ApiClient.safe { fetchAbout(api) }) {

                is ApiResult.Ok -> {

                    // getResolvedPayload gives the payload that is both shown and cached; a blank
                    // body sets aboutText to null.
                    val payload = result.data.getResolvedPayload()

                    _uiState.update {
                        it.copy(
                            aboutLoading = false,
                            aboutText = payload.body?.takeIf { b -> b.isNotBlank() },
                            aboutPayload = payload
                        )
                    }

                    try {
                        // The cache holds this payload as JSON, which the block above parses back
                        // into AboutPayloadDto.
                        getAuthStore()?.saveAboutCache(
                            dashboardMoshi
                                .adapter(AboutPayloadDto::class.java)
                                .toJson(payload)
                        )
                    } catch (_: Exception) {
                    }
                }

                is ApiResult.Fail -> {

                    // A failure keeps whatever cached text was already shown.
                    _uiState.update {
                        it.copy(
                            aboutLoading = false
                        )
                    }
                }
            }
        }
    }

    private fun cacheAnalyze(text: String) {
        // The state is updated at once and the text persisted in a separate coroutine;
        // bootstrapAuth reads it back into aiAnalysisCached.
        _uiState.update { it.copy(aiAnalysisCached = text) }
        viewModelScope.launch {
            try {
                getAuthStore()?.saveAnalyzeCache(text)
            } catch (_: Exception) {
            }
        }
    }

    /** Khóa "phút-buổi" của lần insight gần nhất đã tải thành công. */
    private var lastInsightFingerprint: String? = null

    /** Phân tích tuần học bằng AI. */
    fun analyzeMyWeek() {
        if (!requireOnline()) return
        viewModelScope.launch {
            val api = getApiOrNull() ?: return@launch
            val token = token() ?: return@launch
            // Thoát sớm nếu chưa có dữ liệu học thật
            val hasData = _uiState.value.studyLogs.any { it.id.startsWith("srv-") } ||
                _uiState.value.subjects.any { it.id.startsWith("srv-") && it.totalSessions > 0 }
            // applyDashboard gives server logs and subjects ids starting with srv-, while locally
            // added ones use other prefixes, so local entries alone count as no data here.
            if (!hasData) {
                // aiAnalysis is set to the literal EMPTY instead of an analysis, with the dialog
                // open and no error.
                _uiState.update {
                    it.copy(
                        aiAnalysis = "EMPTY",
                        aiAnalyzing = false,
                        showAiDialog = true,
                        aiError = false,
                    )
                }
                return@launch
            }

            // The old text is cleared and aiAnalyzing raised before the request.
            _uiState.update {
                it.copy(
                    aiAnalysis = null,
                    aiAnalyzing = true,
                    showAiDialog = true,
                    aiError = false,
                )
            }

            val r = ApiClient.safe { fetchAiInsight(api, token) }
            when (r) {
                is ApiResult.Ok -> {
                    val text = r.data.text
                    _uiState.update {
                        if (!text.isNullOrBlank()) {
                            it.copy(
                                aiAnalysis = text,
                                aiAnalyzing = false,
                                aiError = false,
                            )
                        } else {
                            it.copy(
                                aiAnalysis = null,
                                aiAnalyzing = false,
                                aiError = true,
                            )
                        }
                    }
                    // Only a non-blank reply is cached; the fingerprint that
                    // refreshAiInsightSilently compares is not updated here.
                    text?.takeIf { it.isNotBlank() }?.let { cacheAnalyze(it) }
                }
                is ApiResult.Fail -> {
                    _uiState.update {
                        it.copy(
                            aiAnalysis = null,
                            aiAnalyzing = false,
                            aiError = true,
                        )
                    }
                }
            }
        }
    }

    fun closeAiDialog() {
        // aiAnalysisCached is kept; only the dialog text and its visibility are reset.
        _uiState.update { it.copy(aiAnalysis = null, showAiDialog = false) }
    }

    /** Âm thầm tải lại insight khi số liệu học thay đổi. */
    fun refreshAiInsightSilently() {
        viewModelScope.launch {
            try {
                if (!_uiState.value.isOnline) return@launch
                if (!_uiState.value.isLoggedIn) return@launch
                val api = getApiOrNull() ?: return@launch
                val token = token() ?: return@launch
                val stats = _uiState.value.appSummary?.getStats()
                val studyMinutes = stats?.totalMinutes
                    ?: 0
                // Skips when both the summary total and today's minutes are zero and no subject
                // has any session.
                if (studyMinutes <= 0 && _uiState.value.studyTodayMinutes <= 0) {
                    val hasAnyStudy = _uiState.value.subjects.any { it.totalSessions > 0 }
                    if (!hasAnyStudy) return@launch
                }
                // Skip the request when minutes and sessions are unchanged since the last insight.
                val sessions = stats?.totalSessions ?: 0
                // Example: 120 minutes in 4 sessions gives "120-4"; a missing stats block gives
                // "0-0".
                val fingerprint = "${studyMinutes}-${sessions}"
                if (fingerprint == lastInsightFingerprint) return@launch
                val r = ApiClient.safe { fetchAiInsight(api, token) }
                if (r is ApiResult.Ok) {
                    val text = r.data.text
                    if (!text.isNullOrBlank()) {
                        // Stored only after a non-blank reply, so a failed or empty reply lets the
                        // next call try again.
                        lastInsightFingerprint = fingerprint
                        // Only the cached analysis changes; aiAnalysis and the dialog are left as
                        // they are.
                        cacheAnalyze(text)
                    }
                }
            } catch (_: Exception) {
            }
        }
    }

    /** đồng bộ dữ liệu sức khỏe */
    fun applyHealthData(data: HealthData) {
        // Local state is updated before and regardless of the sync, and a sync failure is never
        // shown. Data arriving means access was granted, so health shows as connected.
        _uiState.update { it.copy(health = data, healthPermissionGranted = true) }
        viewModelScope.launch {
            try {
                val api = getApiOrNull() ?: return@launch
                val token = token() ?: return@launch
                // Example: 7 hours and 30 minutes give 450 total minutes.
                val sleepTotalMinutes = data.sleepHours * 60 + data.sleepMinutes
                // The result is not checked, and the local state set above stays whatever the
                // server says.
                ApiClient.safe {
                    api.requestHealthSync(token, data, sleepTotalMinutes)

                }
            } catch (_: Exception) { }
        }
    }

    /** Marca si la app ya concedió permisos de Health Connect. */
    fun setHealthPermission(granted: Boolean) {
        _uiState.update { it.copy(healthPermissionGranted = granted) }
    }

    fun syncHealthData(context: Context) {
        // The application context is kept for the sync loops, not the passed one; the sync itself
        // runs on IO through syncHealthDataBody with this view model.
        lastHealthSyncContext = context.applicationContext
        viewModelScope.launch(Dispatchers.IO) {
            syncHealthDataBody(context, this@StudentAppViewModel)
        }
    }

    /**
     * Solo pulso de hoy (último + min/máx del día). No pisa sueño, pasos ni SpO₂.
     */
    fun syncHeartRateOnly(context: Context) {
        viewModelScope.launch(Dispatchers.IO) {
            // runCatching swallows any exception; the return@launch calls inside still leave the
            // coroutine because the lambda is inline.
            runCatching {
                if (!_uiState.value.isOnline) return@launch
                val app = context.applicationContext
                val hc = HealthConnectManager(app)
                if (!hc.isAvailable()) return@launch
                if (!hc.hasAnyHealthPermission()) return@launch
                val hr = hc.readHeartRateToday() ?: return@launch
                // A reading whose bpm, min and max are all zero or below is not sent.
                if (hr.bpm <= 0 && hr.min <= 0 && hr.max <= 0) return@launch
                val api = getApiOrNull() ?: return@launch
                val token = token() ?: return@launch
                ApiClient.safe { heartRateSyncRequest(api, token, hr) }
            }
        }
    }

    /** Solo en RAM. */
    fun applyScreenTimeSnapshot(snap: ScreenTimeSnapshot) {
        // Only the total, top apps and peak hour change; the difference, weekly average and weekly
        // days keep their server values. A negative total becomes 0, and an app with 20 of 80
        // minutes gets 0.25.
        _uiState.update { state ->
            val total = snap.totalMinutes.coerceAtLeast(0)
            state.copy(
                screenTime = state.screenTime.copy(
                    totalMinutes = total,
                    topApps = snap.topApps.map { a ->
                        val prog = if (total > 0) (a.minutes.toFloat() / total.toFloat()) else 0f
                        AppUsageItem(
                            name = a.label,
                            category = a.packageName,
                            minutes = a.minutes,
                            percentage = prog.coerceIn(0f, 1f),
                        )
                    },
                    peakHour = snap.peakHour,
                ),
            )
        }
    }

    /**
     * Runs syncScreenTimeBody with this view model on the IO dispatcher.
     */
    fun syncScreenTime(context: Context) { viewModelScope.launch(Dispatchers.IO) { syncScreenTimeBody(context, this@StudentAppViewModel) } }

    /**
     * Loads the dashboard, caches it, and stores the profile name together with the
     * saved session. Returns false when there is no API, no token, or the request fails.
     */
    suspend fun loadProfile(): Boolean {
        val api = getApiOrNull() ?: return false
        val token = token() ?: return false
        val res = ApiClient.safe { api.dashboard(token) }
        return when (res) {
            is ApiResult.Ok -> {
                // Applied before caching, so a failed cache write does not hide the fresh data;
                // restoreCachedState reads this cache back.
                applyDashboard(res.data)
                try {
                    val adapter = getDashboardMoshi().adapter(DashboardResponse::class.java)
                    authStore?.saveDashboardJson(adapter.toJson(res.data))
                } catch (e: Exception) {
                }
                val name = res.data.profile?.name
                // A non-blank server name replaces profileName and is saved again with the stored
                // token, student id and phone; the save is skipped when the stored token is
                // missing or blank.
                if (!name.isNullOrBlank()) {
                    _uiState.update { it.copy(profileName = name) }
                    try {
                        val store = authStore
                        if (store != null) {
                            val savedToken = store.token() ?: ""
                            val studentId = store.studentId() ?: ""
                            val phone = store.phone() ?: ""
                            if (savedToken.isNotBlank()) {
                                store.save(savedToken, studentId, name, phone)
                            }
                        }
                    } catch (e: Exception) {
                    }
                }
                true
            }
            is ApiResult.Fail -> false
        }
    }

    /** Sends the last 8 history messages plus the new question and returns the reply, or null. */
    suspend fun askAi(history: List<Pair<String, String>>, question: String): String? {
        val api = getApiOrNull() ?: return null
        val token = token() ?: return null
        // Example: 12 history pairs give the last 8 plus the question, 9 messages in all; each
        // pair is role then content.
        val messages = history.takeLast(8).map { (role, content) -> AiMessage(role, content) } +
            AiMessage("user", question)
        val res = ApiClient.safe { api.requestAiChat(token, messages) }

        return when (res) {
            is ApiResult.Ok -> res.data.reply
            is ApiResult.Fail -> null
        }
    }

    // Matches by exact title or short name, or by a keyword for a few subjects.
    private fun subjectTypeForTitle(title: String): SubjectType {
        val t = title.trim()
        // Enum order decides ties: the first entry whose title, short name or fixed keyword (only
        // for BIOLOGY, ENGLISH and KONKUR) matches wins, and anything else is OTHER.
        return SubjectType.entries.firstOrNull { type ->
            type.title == t ||
                type.shortName == t ||
                (type == SubjectType.BIOLOGY && t.contains("\u0632\u06cc\u0633\u062a")) ||
                (type == SubjectType.ENGLISH && t.contains("\u0632\u0628\u0627\u0646")) ||
                (type == SubjectType.KONKUR && t.contains("\u06a9\u0646\u06a9\u0648\u0631"))
        } ?: SubjectType.OTHER
    }

    private fun applyDashboard(d: DashboardResponse) {
        // studyLogs and subjects are replaced whole, a null list becoming empty, while favorites
        // and the hourly values keep the current ones when missing. Subject ids are srv- plus the
        // title, which analyzeMyWeek relies on. Monthly minutes are four times the weekly ones and
        // the weekly target is fixed at 300. Hourly example: 20 values get four zeros appended,
        // and 30 values are cut to 24.
        _uiState.update { s ->
            s.copy(
                profileFavorites = d.profile?.favorites ?: s.profileFavorites,
                studyLogs = (d.recentLogs ?: emptyList()).mapIndexed { i, log ->
                    StudyLogEntry(
                        id = "srv-$i-${log.subject}-${log.durationMinutes}-${log.topic.hashCode()}",
                        subjectType = subjectTypeForTitle(log.subject),
                        subjectTitle = log.subject,
                        durationMinutes = log.durationMinutes,
                        topic = log.topic,
                        productivityRating = log.rating,
                        timeFormatted = "سرور",
                        dateLabel = "اخیر"
                    )
                },
                subjects = (d.subjects ?: emptyList()).map { sub ->
                    SubjectItem(
                        id = "srv-${sub.title}",
                        type = subjectTypeForTitle(sub.title),
                        title = sub.title,
                        minutesToday = sub.minutesToday,
                        minutesThisWeek = sub.minutesThisWeek,
                        minutesThisMonth = sub.minutesThisWeek * 4,
                        targetMinutesWeek = 300,
                        totalSessions = sub.totalSessions,
                        averageSessionMinutes = sub.averageSessionMinutes,
                        longestSessionMinutes = sub.longestSessionMinutes,
                        recentTopics = sub.recentTopics ?: emptyList()
                    )
                },
                // Always exactly 24 hourly buckets, padded with zeros
                hourlyToday = d.hourlyToday?.let { h ->
                    val mapped = h.take(24).map { it.toFloat() }
                    (mapped + List(24 - mapped.size) { 0f }).take(24)
                } ?: s.hourlyToday
            )
        }
    }

    fun selectTab(tab: AppTab) {
        _uiState.update { it.copy(currentTab = tab) }
    }

    fun openSubScreen(subScreen: SubScreen) {
        _uiState.update { it.copy(currentSubScreen = subScreen) }
    }

    fun navigateBack(): Boolean {
        // Closes a sub-screen first, then returns to HOME; it returns false only on HOME with no
        // sub-screen, so the caller can handle back itself.
        val state = _uiState
        if (state.value.currentSubScreen != null) {
            state.update { it.copy(currentSubScreen = null) }
            return true
        }
        if (state.value.currentTab != AppTab.HOME) {
            state.update { it.copy(currentTab = AppTab.HOME) }
            return true
        }
        return false
    }

    fun toggleDarkMode() {
        // next is read before the update and the same value is persisted, so the stored theme
        // matches the state.
        val next = !_uiState.value.isDarkMode
        _uiState.update { it.copy(isDarkMode = next) }
        viewModelScope.launch {
            try {
                authStore?.saveDarkTheme(next)
            } catch (_: Exception) {
            }
        }
    }

    fun selectDay(dayId: String) {
        // All three figures fall back to 0 when the day has no summary or history row; the id is
        // stored as given.
        _uiState.update { s ->
            val summary = s.appSummary
            val daySess = summary?.getDays()?.firstOrNull { it.date == dayId }
            val hist = s.screenTimeHistory.firstOrNull { it.date == dayId }
            val phoneMinutes = hist?.totalMinutes ?: 0
            val studyMinutes = daySess?.minutes ?: 0
            val sessions = daySess?.sessions ?: 0
            s.copy(
                selectedDayId = dayId,
                selectedDayStudyMinutes = studyMinutes,
                selectedDaySessions = sessions,
                selectedDayPhoneMinutes = phoneMinutes
            )
        }
    }

    fun dayDetailData(): DayDetailData {
        val s = _uiState.value
        // A blank selection uses faTodayYmd() for the lookups.
        val dayId = s.selectedDayId.ifBlank { faTodayYmd() }
        val daySess = s.appSummary?.getDays()?.firstOrNull { it.date == dayId }
        val hist = s.screenTimeHistory.firstOrNull { it.date == dayId }
        val health = s.appSummary?.getHealthData()?.rows?.firstOrNull { it.date == dayId }

        val sleep = health?.sleep
        val stepsForDay = health?.steps

        // && binds tighter than ||, so steps count only when above 0, while any non-null sleep
        // counts, even 0.
        val hasAnyData =
            (daySess?.minutes ?: 0) > 0 ||
                (hist?.totalMinutes ?: 0) > 0 ||
                sleep != null ||
                stepsForDay != null && stepsForDay > 0

        // focusMinutes and studyMinutes both come from the same day row's minutes.
        return DayDetailData(
            ymd = dayId,
            focusMinutes = daySess?.minutes ?: 0,
            studyMinutes = daySess?.minutes ?: 0,
            phoneMinutes = hist?.totalMinutes ?: 0,
            studySessions = daySess?.sessions ?: 0,
            sleepMinutes = sleep,
            steps = stepsForDay,
            hasAnyData = hasAnyData
        )
    }

    fun openCalendar() {
        _uiState.update { it.copy(isCalendarOpen = true) }
    }

    fun closeCalendar() {
        _uiState.update { it.copy(isCalendarOpen = false) }
    }

    fun pickCalendarDay(ymd: String) {
        closeCalendar()
        // Picking the day that is already selected only closes the calendar and does not open the
        // details screen.
        if (ymd != _uiState.value.selectedDayId) {
            selectDay(ymd)
            openSubScreen(SubScreen.DayDetails)
        }
    }

    /**
     * @param initialSubject درس از پیش انتخاب‌شده در شیت؛ `null` یعنی بدون انتخاب اولیه.
     */
    fun openStudySheet(initialSubject: SubjectType? = null) {
        _uiState.update { it.copy(isStudySheetOpen = true, studySheetInitialSubject = initialSubject) }
    }

    fun closeStudySheet() {
        // Closing also clears the preset subject, so the next open starts without one unless a
        // subject is passed.
        _uiState.update { it.copy(isStudySheetOpen = false, studySheetInitialSubject = null) }

    }

    // ─── Study Log ───────────────────────────────────────────────────────────
    fun addStudyLog(subjectType: SubjectType, minutes: Int, topic: String, productivityRating: Int, customSubjectTitle: String? = null) {
        // A blank topic becomes a fixed default text; a non-blank custom title replaces the
        // subject type's title for both the log and the subject lookup.
        val cleanTopic = if (topic.isBlank()) "مطالعه آزاد مباحث درس" else topic.trim()
        val cleanCustomTitle = customSubjectTitle?.trim()?.takeIf { it.isNotEmpty() }
        val resolvedTitle = cleanCustomTitle ?: subjectType.title
        
        val newStudyEntry = StudyLogEntry(
            id = "log-${System.currentTimeMillis()}",
            subjectType = subjectType,
            subjectTitle = resolvedTitle,
            durationMinutes = minutes,
            topic = cleanTopic,
            productivityRating = productivityRating,
            timeFormatted = "الان",
            dateLabel = "امروز"
        )

        _uiState.update { current ->
            // ── اول state محلی را فوری آپدیت می‌کنیم (آفلاین یا آنلاین یکسان) ──
            val updatedSubjects = if (cleanCustomTitle != null) {
                // A custom title matches an existing subject by title only; with no match a new
                // custom subject is put at the front.
                val match = current.subjects.firstOrNull { it.title == cleanCustomTitle }
                if (match != null) {
                    current.subjects.map { sub ->
                        if (sub.title == cleanCustomTitle) {
                            val newTotalSessions = sub.totalSessions + 1
                            // Running average with integer division: an average of 30 over 2
                            // sessions plus 45 minutes gives (60 + 45) / 3 = 35.
                            val newAverage = ((sub.averageSessionMinutes * sub.totalSessions) + minutes) / newTotalSessions
                            sub.copy(
                                minutesToday = sub.minutesToday + minutes,
                                minutesThisWeek = sub.minutesThisWeek + minutes,
                                minutesThisMonth = sub.minutesThisMonth + minutes,
                                totalSessions = newTotalSessions,
                                averageSessionMinutes = newAverage,
                                longestSessionMinutes = kotlin.math.max(sub.longestSessionMinutes, minutes),
                                recentTopics = listOf(cleanTopic) + sub.recentTopics
                            )
                        } else sub
                    }
                } else {
                    listOf(
                        SubjectItem(
                            id = "subject-custom-${System.currentTimeMillis()}",
                            type = subjectType,
                            title = cleanCustomTitle,
                            minutesToday = minutes,
                            minutesThisWeek = minutes,
                            minutesThisMonth = minutes,
                            targetMinutesWeek = 300,
                            totalSessions = 1,
                            averageSessionMinutes = minutes,
                            longestSessionMinutes = minutes,
                            recentTopics = listOf(cleanTopic)
                        )
                    ) + current.subjects
                }
            } else {
                // Without a custom title the subject is matched by title first, then by type.
                val match = current.subjects.firstOrNull { it.title == resolvedTitle }
                if (match != null) {
                    current.subjects.map { sub ->
                        if (sub.title == resolvedTitle) {
                            val newTotalSessions = sub.totalSessions + 1
                            val newAverage = ((sub.averageSessionMinutes * sub.totalSessions) + minutes) / newTotalSessions
                            sub.copy(
                                minutesToday = sub.minutesToday + minutes,
                                minutesThisWeek = sub.minutesThisWeek + minutes,
                                minutesThisMonth = sub.minutesThisMonth + minutes,
                                totalSessions = newTotalSessions,
                                averageSessionMinutes = newAverage,
                                longestSessionMinutes = kotlin.math.max(sub.longestSessionMinutes, minutes),
                                recentTopics = listOf(cleanTopic) + sub.recentTopics
                            )
                        } else sub
                    }
                } else {
                    val match2 = current.subjects.firstOrNull { it.type == subjectType }
                    if (match2 != null) {
                        // Every subject of this type is updated here, not only the first match.
                        current.subjects.map { sub ->
                            if (sub.type == subjectType) {
                                val newTotalSessions = sub.totalSessions + 1
                                val newAverage = ((sub.averageSessionMinutes * sub.totalSessions) + minutes) / newTotalSessions
                                sub.copy(
                                    minutesToday = sub.minutesToday + minutes,
                                    minutesThisWeek = sub.minutesThisWeek + minutes,
                                    minutesThisMonth = sub.minutesThisMonth + minutes,
                                    totalSessions = newTotalSessions,
                                    averageSessionMinutes = newAverage,
                                    longestSessionMinutes = kotlin.math.max(sub.longestSessionMinutes, minutes),
                                    recentTopics = listOf(cleanTopic) + sub.recentTopics
                                )
                            } else sub
                        }
                    } else {
                        listOf(SubjectItem(
                            id = "subject-local-${System.currentTimeMillis()}",
                            type = subjectType,
                            title = resolvedTitle,
                            minutesToday = minutes,
                            minutesThisWeek = minutes,
                            minutesThisMonth = minutes,
                            targetMinutesWeek = 300,
                            totalSessions = 1,
                            averageSessionMinutes = minutes,
                            longestSessionMinutes = minutes,
                            recentTopics = listOf(cleanTopic)
                        )) + current.subjects
                    }
                }
            }

            // The log is put first and the toast set directly, with its own clear launched below
            // instead of showToast.
            current.copy(
                subjects = updatedSubjects,
                studyLogs = listOf(newStudyEntry) + current.studyLogs,
                toastMessage = "✓ مطالعه ثبت شد: $minutes دقیقه ${resolvedTitle}"
            )
        }

        viewModelScope.launch {
            delay(3500)
            _uiState.update { it.copy(toastMessage = null) }
        }

        // ─── ثبت روی بک‌اند ──────────────
        viewModelScope.launch {
            try {
                val token = token() ?: return@launch
                // These keys are the ones flushPendingOps reads for study_log ops.
                val payloadJson = JSONObject().apply {
                    put("subject", resolvedTitle)
                    put("minutes", minutes)
                    put("topic", cleanTopic)
                    put("rating", productivityRating)
                }.toString()

                if (!_uiState.value.isOnline) {
                    // ─── آفلاین: در صف pending ذخیره می‌شود ────────────
                    enqueuePending("study_log", payloadJson)
                    return@launch
                }
                // ─── آنلاین: مستقیم ارسال می‌شود ───────────────────
                val api = getApiOrNull() ?: run {
                    enqueuePending("study_log", payloadJson)
                    return@launch
                }
                val res = ApiClient.safe {
                    postStudyLog(api, token, resolvedTitle, minutes, cleanTopic, productivityRating)
                }
                when (res) {
                    is ApiResult.Ok -> {
                        // ─── بارگذاری مجدد شاخص‌ها بعد از ثبت جلسه ───
                        loadAppSummary()
                        // Both reloads and the insight refresh only run after the server accepted
                        // the log.
                        loadDashboard()
                        refreshAiInsightSilently()
                    }
                    is ApiResult.Fail -> {
                        // 4xx answers are shown and dropped, not queued; any other failure is
                        // queued for flushPendingOps.
                        if (res.code in 400..499) {
                            showToast("⚠️ مطالعه در سرور ثبت نشد: ${res.message}")
                        } else {
                            // ─── سایر خطاها → در صف ذخیره می‌شود ───────
                            enqueuePending("study_log", payloadJson)
                        }
                    }
                }
            } catch (e: Exception) {
                // ─── خطا → در صف ذخیره می‌شود ───
                try {
                    // Same payload as above, built again because the first one is out of scope in
                    // this catch.
                    val payloadJson = JSONObject().apply {
                        put("subject", resolvedTitle)
                        put("minutes", minutes)
                        put("topic", cleanTopic)
                        put("rating", productivityRating)
                    }.toString()
                    enqueuePending("study_log", payloadJson)
                } catch (_: Exception) {}
            }
        }
    }

    fun startFocus(subject: SubjectType, durationMinutes: Int, autoBreak: Boolean = true, dnd: Boolean = true) {
        // Any running countdown is cancelled first; planning 25 minutes sets remainingSeconds to
        // 1500 and opens the ActiveFocus screen.
        timerJob?.cancel()
        _uiState.update { state ->
            state.copy(
                focusState = state.focusState.copy(
                    isRunning = true,
                    isPaused = false,
                    plannedMinutes = durationMinutes,
                    remainingSeconds = durationMinutes * 60,
                    selectedSubject = subject,
                    autoBreakEnabled = autoBreak,
                    dndShieldEnabled = dnd,
                    justCompleted = false
                ),
                currentSubScreen = SubScreen.ActiveFocus
            )
        }
        startTimerCountdown()
    }

    fun togglePauseFocus() {
        // The countdown keeps ticking while paused but skips the decrement.
        _uiState.update { state ->
            state.copy(
                focusState = state.focusState.copy(
                    isPaused = !state.focusState.isPaused
                )
            )
        }
    }

    fun addFiveMinutesToFocus() {
        // Both planned and remaining time grow by 5 minutes, so the spent time that endFocus
        // computes stays the same.
        _uiState.update { state ->
            state.copy(
                focusState = state.focusState.copy(
                    plannedMinutes = state.focusState.plannedMinutes + 5,
                    remainingSeconds = state.focusState.remainingSeconds + (5 * 60)
                )
            )
        }
    }

    private fun startTimerCountdown() {
        timerJob?.cancel()
        // Checks once per second and decrements only while running and not paused. When a tick
        // finds 1 or fewer seconds left it calls endFocus(true) instead of reaching 0; endFocus
        // cancels this same job and break ends the loop.
        timerJob = viewModelScope.launch {
            while (true) {
                delay(1000)
                val currentFocus = _uiState.value.focusState
                if (currentFocus.isRunning && !currentFocus.isPaused) {
                    if (currentFocus.remainingSeconds > 1) {
                        _uiState.update { state ->
                            state.copy(
                                focusState = state.focusState.copy(
                                    remainingSeconds = state.focusState.remainingSeconds - 1
                                )
                            )
                        }
                    } else {
                        // timer completed
                        endFocus(completed = true)
                        break
                    }
                }
            }
        }
    }

    fun endFocus(completed: Boolean) {
        timerJob?.cancel()

        // The session is read before the reset below, so the report and the summary use the values
        // at stop time.
        val session = _uiState.value.focusState
        val plannedSec = (session.plannedMinutes * 60).coerceAtLeast(1)
        val spentSec = if (completed) plannedSec else plannedSec - session.remainingSeconds
        // Example: 25 planned minutes with 600 s left gives 900 s, so 15 minutes; a completed
        // session counts the full 25, and anything under a minute counts as 1.
        val spentMinutes = (spentSec / 60).coerceAtLeast(1)
        
        // durationMinutes is the planned length, while actualFocusMinutes is the time spent.
        val summary = CompletedSessionSummary(
            subject = session.selectedSubject, 
            durationMinutes = session.plannedMinutes, 
            actualFocusMinutes = spentMinutes, 
            sessionIndex = session.currentSessionNumber, 
            totalSessions = session.totalSessionsGoal, 
            completed = completed
        )

        // The report runs in its own coroutine, while the state reset below happens at once.
        viewModelScope.launch {
            try {
                val authToken = token() ?: return@launch
                val subjectTitle = session.selectedSubject.title
                val topicStr = if (completed) "تمرکز کامل" else "تمرکز نیمه\u200cکاره"
                // Topic text and rating depend only on completion: rating 4 when completed, 2
                // otherwise.
                val rating = if (completed) 4 else 2
                
                val payloadJson = JSONObject()
                    .put("subject", subjectTitle)
                    .put("topic", topicStr)
                    .put("minutes", spentMinutes)
                    .put("rating", rating)
                    .put("completed", completed)
                    .toString()
                
                if (_uiState.value.isOnline) {
                    val api = getApiOrNull()
                    if (api == null) {
                        enqueuePending("focus_session", payloadJson)
                        return@launch
                    }

                    val result = ApiClient.safe {
                        api.requestSessionReport(authToken, subjectTitle, topicStr, spentMinutes, rating, completed)
                    }

                    when (result) {
                        is ApiResult.Ok -> {
                            loadAppSummary()
                            loadDashboard()
                        }
                        is ApiResult.Fail -> {
                            // Client errors are shown briefly; other failures are queued for a later retry.
                            if (result.code in 400..499) {
                                // The toast is set and, after 3 s, cleared by this coroutine
                                // itself rather than through showToast.
                                _uiState.update { it.copy(toastMessage = "\u26a0\ufe0f جلسه ثبت نشد: ${result.message}") }
                                delay(3000)
                                _uiState.update { it.copy(toastMessage = null) }
                            } else {
                                enqueuePending("focus_session", payloadJson)
                            }
                        }
                    }
                } else {
                    enqueuePending("focus_session", payloadJson)
                }
            } catch (e: Exception) {
                try {
                    // Same payload as above, built again because the first one is out of scope in
                    // this catch.
                    val errorTopic = if (completed) "تمرکز کامل" else "تمرکز نیمه\u200cکاره"
                    val errorPayloadJson = JSONObject()
                        .put("subject", session.selectedSubject.title)
                        .put("topic", errorTopic)
                        .put("minutes", spentMinutes)
                        .put("rating", if (completed) 4 else 2)
                        .put("completed", completed)
                        .toString()
                    enqueuePending("focus_session", errorPayloadJson)
                } catch (_: Exception) {
                }
            }
        }

        _uiState.update { current ->
            val nextSessionNum = if (current.focusState.currentSessionNumber < current.focusState.totalSessionsGoal) {
                current.focusState.currentSessionNumber + 1
            } else {
                1
            }

            // Every stop, completed or not, adds its minutes and counts as a session today;
            // remaining time is reset to the full plan and lastStoppedFocusMinutes is 0 for a
            // completed session.
            current.copy(
                focusState = current.focusState.copy(
                    isRunning = false,
                    dndShieldEnabled = false,
                    currentSessionNumber = nextSessionNum,
                    remainingSeconds = current.focusState.plannedMinutes * 60,
                    todayCompletedMinutes = current.focusState.todayCompletedMinutes + spentMinutes,
                    completedSessionsToday = current.focusState.completedSessionsToday + 1,
                    justCompleted = completed
                ),
                lastStoppedFocusMinutes = if (completed) 0 else spentMinutes,
                currentSubScreen = SubScreen.ActiveFocus,
                completedSession = summary
            )
        }
    }

    fun dismissCompletionDialog() {
        _uiState.update { 
            it.copy(completedSession = null)

        }
    }

    fun startBreak(minutes: Int) {
        dismissCompletionDialog()
        // A break reuses the focus timer with subject OTHER and no auto-break or DND, so when it
        // ends endFocus reports it like a focus session.
        startFocus(SubjectType.OTHER, minutes, false, false)
    }

    // ── Community Post Likes ─────────────────────────────────────────────
    fun togglePostLike(postId: String) {
        viewModelScope.launch {
            val token = token() ?: return@launch
            val api = getApiOrNull() ?: return@launch
            
            // Optimistic local update
            val currentPosts = _uiState.value.communityPosts
            // No request is made when the post is not in the current list.
            val targetPost = currentPosts.find { it.getStringId() == postId } ?: return@launch
            val newLikedByMe = !targetPost.getLikedByMe()
            // Example: 5 likes not liked becomes 6 and liked; 5 likes already liked becomes 4 and
            // not liked, never below 0.
            val delta = if (targetPost.getLikedByMe()) -1 else 1
            
            _uiState.update { state ->
                val updatedPosts = state.communityPosts.map { post ->
                    if (post.getStringId() == postId) {
                        post.copy(likesCountRaw = (post.getLikeCount() + delta).coerceAtLeast(0), likedByMeRaw = newLikedByMe)
                    } else {
                        post
                    }
                }
                state.copy(communityPosts = updatedPosts)
            }

            val response = ApiClient.safe { TogglePostLikeRequest(api, token, postId)() }
            when (response) {
                is ApiResult.Ok -> {
                    // Server values win when present; otherwise the optimistic values stay.
                    val serverCount = response.data.getCount()
                    val serverLiked = response.data.getLikedState()
                    _uiState.update { state ->
                        val updatedPosts = state.communityPosts.map { post ->
                            if (post.getStringId() == postId) {
                                post.copy(
                                    likesCountRaw = serverCount ?: post.getLikeCount(),
                                    likedByMeRaw = serverLiked ?: newLikedByMe
                                )
                            } else {
                                post
                            }
                        }
                        state.copy(communityPosts = updatedPosts)
                    }
                }
                is ApiResult.Fail -> {
                    // Revert in case of failure
                    _uiState.update { state ->
                        val updatedPosts = state.communityPosts.map { post ->
                            if (post.getStringId() == postId) {
                                // The revert uses targetPost, captured before the optimistic
                                // change, so both count and liked flag return to their old values.
                                post.copy(
                                    likesCountRaw = targetPost.getLikeCount(),
                                    likedByMeRaw = targetPost.getLikedByMe()
                                )
                            } else {
                                post
                            }
                        }
                        state.copy(communityPosts = updatedPosts)
                    }
                    showToast(response.message)
                }
            }
        }
    }

    fun loadCommunity(silent: Boolean = false) {
        viewModelScope.launch {
            val token = token() ?: return@launch
            // loading is raised before the online check, so each early return below clears it
            // again.
            if (!silent) _uiState.update { it.copy(communityLoading = true) }
            if (!_uiState.value.isOnline) {
                _uiState.update { it.copy(communityLoading = false) }
                return@launch
            }
            val api = getApiOrNull()
            if (api == null) {
                _uiState.update { it.copy(communityLoading = false) }
                return@launch
            }
            when (val res = ApiClient.safe { fetchCommunity(api, token) }) {
                is ApiResult.Ok -> {
                    // The list is replaced with the server's allPosts.
                    _uiState.update {
                        it.copy(
                            communityLoading = false,
                            communityPosts = res.data.allPosts
                        )
                    }
                }
                is ApiResult.Fail -> {
                    _uiState.update { it.copy(communityLoading = false) }
                    if (!silent) showToast(res.message)
                }
            }
        }
    }

    fun sendCommunityPost(body: String) {
        val clean = body.trim()
        if (clean.isBlank()) return
        viewModelScope.launch {
            val token = token() ?: return@launch
            // Profile lookups are best-effort; failures fall back to defaults
            val name = try {
                authStore?.name()
            } catch (e: Exception) {
                null
            } ?: ""
            val phone = try {
                authStore?.phone()
            } catch (e: Exception) {
                null
            } ?: _uiState.value.phone
            // Offline posts are queued with the body only; flushPendingOps reads the name and
            // phone again when it sends them.
            if (!_uiState.value.isOnline) {
                enqueuePending("community", JSONObject().put("body", clean).toString())
                showToast("\u0622\u0641\u0644\u0627\u06cc\u0646 \u0627\u0633\u062a \u2014 \u067e\u06cc\u0627\u0645 \u0628\u0639\u062f\u0627\u064b \u0627\u0631\u0633\u0627\u0644 \u0645\u06cc\u200c\u0634\u0648\u062f")
                return@launch
            }
            val api = getApiOrNull() ?: return@launch
            // communitySending is raised only for a real request and cleared on both results.
            _uiState.update { it.copy(communitySending = true) }
            val res = ApiClient.safe { postCommunityPost(api, token, JSONObject().put("body", clean), name, phone) }
            when (res) {
                is ApiResult.Ok -> {
                    _uiState.update { it.copy(communitySending = false) }
                    showToast("\u0628\u0639\u062f \u0627\u0632 \u062a\u0627\u06cc\u06cc\u062f \u0645\u062f\u06cc\u0631\u06cc\u062a \u0642\u0631\u0627\u0631 \u062f\u0627\u062f\u0647 \u0645\u06cc\u0634\u0647")
                    // Reloads silently so the new list replaces the old one after a successful
                    // post.
                    loadCommunity(true)
                }
                is ApiResult.Fail -> {
                    _uiState.update { it.copy(communitySending = false) }
                    // Failed sends are queued for a later sync
                    enqueuePending("community", JSONObject().put("body", clean).toString())
                    showToast("\u062f\u0631 \u0635\u0641 \u0627\u0631\u0633\u0627\u0644 \u0642\u0631\u0627\u0631 \u06af\u0631\u0641\u062a \u2014 \u0628\u0639\u062f\u0627\u064b \u0633\u06cc\u0646\u06a9 \u0645\u06cc\u200c\u0634\u0648\u062f")
                }
            }
        }
    }

    // Fetches the profile from the server, applies it to the UI state and caches the raw response locally.
    fun loadProfileSync(silent: Boolean = false) {
        viewModelScope.launch {
            // Every skip happens before profileSyncing is set, so an early return never leaves
            // the spinner flag stuck on.
            val token = token() ?: return@launch
            if (!_uiState.value.isOnline) return@launch
            val api = getApiOrNull() ?: return@launch
            if (!silent) {
                _uiState.update { it.copy(profileSyncing = true) }
            }
            val res = ApiClient.safe { fetchProfileSync(api, token) }
            when (res) {
                is ApiResult.Ok -> {
                    val profile = res.data.profile
                    // A response without a profile applies and caches nothing, but still clears
                    // profileSyncing.
                    if (profile != null) {
                        applyProfileSyncDto(profile)
                        try {
                            val json = getDashboardMoshi()
                                .adapter(ProfileSyncResponse::class.java)
                                .toJson(res.data)
                            // This cached response is what restoreCachedState passes to
                            // applyProfileSyncJson.
                            getAuthStore()?.saveProfileJson(json)
                        } catch (e: Exception) {
                            // Local caching is best-effort
                        }
                    }
                    _uiState.update { it.copy(profileSyncing = false) }
                }
                is ApiResult.Fail -> {
                    _uiState.update { it.copy(profileSyncing = false) }
                    if (!silent) showToast(res.message)
                }
            }
        }
    }

    // Blank or missing server values keep the current local ones.
    private fun applyProfileSyncDto(p: ProfileSyncDto) {
        _uiState.update { state ->
            val grade = p.grade?.takeIf { it.isNotBlank() } ?: state.profileGrade
            val school = p.school?.takeIf { it.isNotBlank() } ?: state.profileSchool
            val goal = p.goal?.takeIf { it.isNotBlank() } ?: state.profileGoal
            // Targets are replaced by getTargetTexts only when the raw list is not empty.
            val targets = if (!p.targets.isNullOrEmpty()) p.getTargetTexts() else state.profileTargets
            val subjects = p.subjects?.takeIf { it.isNotEmpty() } ?: state.serverSubjects
            val name = p.name?.takeIf { it.isNotBlank() } ?: state.profileName
            state.copy(
                profileName = name,
                profileGrade = grade,
                profileSchool = school,
                profileGoal = goal,
                profileTargets = targets,
                serverSubjects = subjects
            )
        }
    }

    private fun applyProfileSyncJson(json: String) {
        try {
            val response = getDashboardMoshi()
                .adapter(ProfileSyncResponse::class.java)
                .fromJson(json)
            response?.profile?.let { applyProfileSyncDto(it) }
        } catch (e: Exception) {
            // Malformed cached JSON is ignored
        }
    }

    fun saveProfileSync(
        grade: String? = null,
        school: String? = null,
        goal: String? = null,
        subjects: List<ProfileSubjectDto>? = null,
        targets: List<String>? = null,
    ) {
        viewModelScope.launch {
            val token = token() ?: return@launch
            val name = try { getAuthStore()?.name() } catch (_: Exception) { null }.orEmpty()
            val phone = try { getAuthStore()?.phone() } catch (_: Exception) { null } ?: _uiState.value.phone
            // before is captured ahead of the optimistic update and restored whole on failure,
            // except profileSyncing and the toast.
            val before = _uiState.value
            // نمایش فوری تغییرات و علامت‌گذاری «در حال ذخیره»
            _uiState.update {
                // A null argument keeps the current value, so callers pass only the fields they
                // change.
                it.copy(
                    profileGrade = grade ?: it.profileGrade,
                    profileSchool = school ?: it.profileSchool,
                    profileGoal = goal ?: it.profileGoal,
                    profileTargets = targets ?: it.profileTargets,
                    serverSubjects = subjects ?: it.serverSubjects,
                    profileSyncing = true,
                )
            }
            if (!_uiState.value.isOnline) {
                // آفلاین → صف سینک
                enqueuePending("profile", profileOpJson(grade, school, goal, subjects, targets))
                _uiState.update { it.copy(profileSyncing = false) }
                showToast("آفلاین است — تغییرات بعداً سینک می‌شود")
                return@launch
            }
            val api = getApiOrNull()
            if (api == null) {
                enqueuePending("profile", profileOpJson(grade, school, goal, subjects, targets))
                _uiState.update { it.copy(profileSyncing = false) }
                return@launch
            }
            when (val res = ApiClient.safe {
                // Null lists are sent as empty lists, while null text fields are sent as null.
                api.profileSave(ProfileSyncRequest(
                    token = token,
                    name = name,
                    phone = phone,
                    grade = grade,
                    school = school,
                    goal = goal,
                    subjects = subjects ?: emptyList(),
                    targets = targets ?: emptyList()
                ))
            }) {
                is ApiResult.Ok -> {
                    val data = res.data
                    data.profile?.let { applyProfileSyncDto(it) }
                    _uiState.update { it.copy(profileSyncing = false) }
                    try {
                        val json = getDashboardMoshi().adapter(ProfileSyncResponse::class.java).toJson(data)
                        getAuthStore()?.saveProfileJson(json)
                    } catch (_: Exception) { /* failure to store the local copy is ignored */ }
                    showToast("ذخیره شد")
                }
                is ApiResult.Fail -> {
                    // بازگرداندن وضعیت پیشین، با حفظ پیام فعلی
                    _uiState.update { before.copy(profileSyncing = false, toastMessage = it.toastMessage) }
                    // Queued with the original arguments, so fields that were null stay null in
                    // the op.
                    enqueuePending("profile", profileOpJson(grade, school, goal, subjects, targets))
                    showToast("خطا در ذخیره — در صف سینک قرار گرفت")
                }
            }
        }
    }

    private fun profileOpJson(
        grade: String?,
        school: String?,
        goal: String?,
        subjects: List<ProfileSubjectDto>?,
        targets: List<String>?
    ): String {
        // Each subject becomes an object with title and coef; flushPendingOps reads them back with
        // a coef default of 1.0.
        val subJson = subjects?.let { list ->
            JSONArray().apply {
                for (s in list) put(
                    JSONObject()
                        .put("title", s.displayTitle)
                        .put("coef", s.coefValue)
                )
            }
        }
        val targetsJson = targets?.let { list -> JSONArray().apply { for (t in list) put(t) } }
        // Missing lists are written as JSON null, which optJSONArray in flushPendingOps reads back
        // as null.
        return JSONObject()
            .put("grade", grade)
            .put("school", school)
            .put("goal", goal)
            .put("subjects", subJson ?: JSONObject.NULL)
            .put("targets", targetsJson ?: JSONObject.NULL)
            .toString()
    }

    /** إضافة عملية معلّقة للطابور وتحديث العدّاد. */
    private suspend fun enqueuePending(type: String, payloadJson: String) {
        try {
            // The payload is parsed again and nested under data, so a malformed payload throws and
            // the op is not queued.
            val op = JSONObject().put("type", type).put("data", JSONObject(payloadJson)).toString()
            authStore?.enqueueOp(op)
            _uiState.update {
                // Keep the current count if the pending queue cannot be read
                val pending = try {
                    authStore?.pendingOps()?.size
                } catch (e: Exception) {
                    it.pendingCount
                }
                it.copy(pendingCount = pending ?: it.pendingCount)
            }
        } catch (e: Exception) {
            // Failures are ignored; the operation is simply not queued
        }
    }

    // Sends the operations queued while offline; the ones that fail stay in the queue.
    fun flushPendingOps() {
        viewModelScope.launch {
            // Token, online flag and service are checked before the queue is read; any missing one
            // leaves the queue untouched.
            val token = token() ?: return@launch
            if (!_uiState.value.isOnline) return@launch
            val api = getApiOrNull() ?: return@launch
            val ops: List<String> = try {
                authStore?.pendingOps() ?: emptyList()
            } catch (e: Exception) {
                return@launch
            }
            if (ops.isEmpty()) return@launch

            // Ops are sent one at a time in queue order; an op stays queued only when its result
            // is false.
            val remaining = ArrayList<String>()
            for (raw in ops) {
                val done: Boolean = try {
                    val op = JSONObject(raw)
                    val type = op.optString("type")
                    val data: JSONObject? = try {
                        op.getJSONObject("data")
                    } catch (e: Exception) {
                        null
                    }
                    // name and phone are read again for every op, so they reflect the current
                    // stored profile.
                    val name = try {
                        authStore?.name()
                    } catch (e: Exception) {
                        null
                    } ?: ""
                    val phone = try {
                        authStore?.phone() ?: _uiState.value.phone
                    } catch (e: Exception) {
                        _uiState.value.phone
                    }

                    // Types not listed give false and stay queued, and any exception while
                    // handling an op also keeps it.
                    when (type) {
                        "ticket" -> ApiClient.safe { api.requestTicketCreate(token, data, name, phone) } is ApiResult.Ok
                        "ticket_reply" -> {
                            val ticketId = data?.optInt("ticket_id", 0) ?: 0
                            val body = data?.optString("body") ?: ""
                            if (ticketId > 0 && body.isNotBlank()) {
                                ApiClient.safe { api.requestTicketReply(token, ticketId, body) } is ApiResult.Ok
                            } else {
                                // Incomplete entries are dropped from the queue
                                true
                            }
                        }
                        "recovery_reply" -> {
                            val ticketId = data?.optInt("ticket_id", 0) ?: 0
                            val body = data?.optString("body") ?: ""
                            val recoveryKey = data?.optString("recovery_key") ?: ""
                            if (ticketId > 0 && body.isNotBlank() && recoveryKey.isNotBlank()) {
                                ApiClient.safe { api.requestRecoveryThreadReply(recoveryKey, ticketId, body) } is ApiResult.Ok
                            } else {
                                true
                            }
                        }
                        "study_log" -> {
                            val subject = data?.optString("subject") ?: ""
                            val minutes = data?.optInt("minutes", 0) ?: 0
                            val topic = data?.optString("topic") ?: ""
                            // A study log without a subject or with zero minutes counts as done
                            // and is dropped; a missing rating defaults to 3.
                            val rating = data?.optInt("rating", 3) ?: 3
                            if (subject.isBlank() || minutes <= 0) {
                                true
                            } else {
                                ApiClient.safe {
                                    api.requestStudyLog(token, subject, minutes, topic, rating)
                                } is ApiResult.Ok
                            }
                        }
                        "focus_session" -> {
                            val subject = data?.optString("subject") ?: ""
                            val minutes = data?.optInt("minutes", 0) ?: 0
                            // Focus sessions without a subject or with zero minutes are likewise
                            // dropped.
                            if (subject.isBlank() || minutes <= 0) {
                                true
                            } else {
                                ApiClient.safe {
                                    postSession(api, token, subject, data, minutes)
                                } is ApiResult.Ok
                            }
                        }
                        "community" -> ApiClient.safe { postCommunityPost(api, token, data, name, phone) } is ApiResult.Ok
                        "profile" -> {
                            // Subjects and targets are rebuilt from the arrays written by
                            // profileOpJson; a broken array becomes null.
                            val subjects: List<ProfileSubjectDto>? = try {
                                data?.optJSONArray("subjects")?.let { array ->
                                    List(array.length()) { index ->
                                        val item = array.getJSONObject(index)
                                        ProfileSubjectDto(item.optString("title"), item.optDouble("coef", 1.0))
                                    }
                                }
                            } catch (e: Exception) {
                                null
                            }
                            val targets: List<String>? = try {
                                data?.optJSONArray("targets")?.let { array ->
                                    List(array.length()) { index -> array.optString(index) }
                                }
                            } catch (e: Exception) {
                                null
                            }
                            ApiClient.safe {
                                saveProfile(api, token, name, phone, data, subjects, targets)
                            } is ApiResult.Ok
                        }
                        else -> false
                    }
                } catch (e: Exception) {
                    false
                }
                if (!done) remaining.add(raw)
            }

            try {
                // The stored queue is replaced with only the ops that failed; if that write fails
                // the old queue stays.
                authStore?.replacePendingOps(remaining)
            } catch (e: Exception) {
                // The stored queue is left as it was
            }

            _uiState.update { it.copy(pendingCount = remaining.size) }

            // Reloads only when at least one op left the queue; 3 ops with 1 failure give
            // pendingCount 1 and a reload.
            if (remaining.size < ops.size) {
                loadCommunity(true)
                loadTickets()
                loadProfileSync(true)
                loadAppSummary()
                loadDashboard()
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Only the countdown is cancelled explicitly; the other jobs run in viewModelScope, which
        // the ViewModel cancels when it is cleared.
        timerJob?.cancel()
    }
}
