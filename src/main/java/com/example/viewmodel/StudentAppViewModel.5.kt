package com.example.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.ApiClient
import com.example.data.ApiResult
import com.example.data.AuthStore
import com.example.data.ForgotRequest
import com.example.data.LoginRequest
import com.example.data.LoginResponse
import com.example.data.newRecoveryKeyForTest
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import retrofit2.Response

class StudentAppViewModel() : ViewModel() {

    /**
     * While null, every store call is skipped and nothing is persisted.
     */
    var authStore: AuthStore? = null
        private set

    fun login(password: String) {
        if (!requireOnline()) return
        if (password.isBlank()) {
            _uiState.update { it.copy(authError = "رمز را وارد کن") }
            return
        }
        viewModelScope.launch {
            _uiState.update { it.copy(loading = true, authError = null) }
            val api = getApiOrNull()
            if (api == null) {
                _uiState.update { it.copy(loading = false, authError = "اینترنت وصل نیست") }
                return@launch
            }
            val phone = _uiState.value.phone
            val res = ApiClient.safe {
                // Mock mode tries only the "0"-prefixed form.
                if (ApiClient.isMock) api.login(LoginRequest("0$phone", password))
                else {
                    // Non-mock logins try the phone as "0"+phone, "0 "+phone, then bare phone,
                    // stopping at the first response whose body carries a non-blank token.
                    val attempts = listOf(LoginRequest("0$phone", password), LoginRequest("0 $phone", password), LoginRequest(phone, password))
                    var result: Response<LoginResponse>? = null
                    // If no attempt yields a token, the last response (bare phone) is the one
                    // reported.
                    for (a in attempts) { val r = api.login(a); if (r.isSuccessful && r.body() != null && !r.body()!!.token.isNullOrBlank()) { result = r; break }; result = r }
                    result ?: Response.error(401, okhttp3.ResponseBody.create(null, "{}"))
                }
            }
            when (res) {
                is ApiResult.Fail -> _uiState.update { it.copy(loading = false, authError = res.message) }
                is ApiResult.Ok -> {
                    // Password worked: store the session and drop any prior recovery state.
                    try { authStore?.save(res.data.token, res.data.studentId, res.data.name, phone) } catch (_: Exception) {}
                    try { authStore?.clearRecovery() } catch (_: Exception) {}
                    _uiState.update {
                        it.copy(loading = false, loggedIn = true,
                            studentName = res.data.name, forgotOpen = false, recoveryCode = null,
                            forgotSent = false, recoveryShow = false)
                    }
                    onLoggedInFresh()
                }
            }
        }
    }

    private fun newRecoveryKey(): String = newRecoveryKeyForTest()

    fun forgotPassword() {
        if (!requireOnline()) return
        viewModelScope.launch {
            _uiState.update { it.copy(loading = true, authError = null) }
            val api = getApiOrNull()
            if (api == null) {
                _uiState.update { it.copy(loading = false, authError = "اینترنت وصل نیست") }
                return@launch
            }
            val phone = _uiState.value.phone
            // Reuse a stored 64-character recovery key, otherwise create and store a new one.
            val existingKey = try { authStore?.recoveryKey() } catch (_: Exception) { null }
            // A stored key is reused only if exactly 64 characters long. A failed save is ignored,
            // so the request still sends the new key even if it was never stored.
            val key = existingKey?.takeIf { it.length == 64 } ?: newRecoveryKey().also {
                try { authStore?.saveRecoveryKey(it) } catch (_: Exception) {}
            }
            val res = ApiClient.safe { api.forgotPassword(ForgotRequest(phone, key)) }
            when (res) {
                is ApiResult.Fail -> _uiState.update { it.copy(loading = false, authError = res.message) }
                is ApiResult.Ok -> {
                    // A null ticketId counts as 0. Only a positive id is stored and opens the
                    // recovery thread.
                    val ticketId = res.data.ticketId ?: 0
                    if (ticketId > 0) {
                        try { authStore?.saveRecoveryTicketId(ticketId) } catch (_: Exception) {}
                        _uiState.update { it.copy(loading = false, forgotOpen = true, forgotMessage = res.data.message, forgotSent = true, recoveryShow = true) }
                        loadGuestRecoveryThread()
                    } else {
                        _uiState.update { it.copy(loading = false, forgotOpen = true, forgotMessage = res.data.message) }
                    }
                }
            }
        }
    }

}
