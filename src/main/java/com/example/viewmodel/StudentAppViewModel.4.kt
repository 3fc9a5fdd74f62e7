package com.example.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.ApiClient
import com.example.data.ApiResult
import com.example.data.AuthStore
import com.example.data.PhoneBody
import com.example.data.RegisterBody
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class StudentAppViewModel : ViewModel() {

    private var authStore: AuthStore? = null

    fun showToast(msg: String) {
        _uiState.update { it.copy(toastMessage = msg) }
        // Each call starts its own 3.5 s timer that clears whatever toast is showing when it
        // fires.
        viewModelScope.launch { delay(3500); _uiState.update { it.copy(toastMessage = null) } }
    }

    /**
     * Input is trimmed before checking, so a phone of at least 10 characters once surrounding
     * spaces are removed passes, and that trimmed value is what gets stored and sent.
     */
    fun checkPhone(phone: String) {
        val p = phone.trim()
        if (p.length < 10) { _uiState.update { it.copy(error = "شماره موبایل را کامل وارد کن") }; return }
        if (!requireOnline()) return
        viewModelScope.launch {
            // The trimmed phone is kept in state because register() sends this stored value rather
            // than taking one as a parameter.
            _uiState.update { it.copy(actionLoading = true, error = null, phone = p) }
            val api = getApiOrNull()
            if (api == null) { _uiState.update { it.copy(actionLoading = false, error = "اینترنت وصل نیست") }; return@launch }
            when (val res = ApiClient.safe { api.checkPhone(PhoneBody(p)) }) {
                is ApiResult.Ok -> _uiState.update { it.copy(actionLoading = false, hasAccount = res.data.exists) }
                is ApiResult.Fail -> _uiState.update { it.copy(actionLoading = false, error = res.message) }
            }
        }
    }

    fun resetPhoneCheck() { _uiState.update { it.copy(hasAccount = null, error = null) } }

    fun register(name: String, password: String) {
        // The connectivity check runs before the name and password checks, so when offline its
        // result takes precedence over those validation errors.
        if (!requireOnline()) return
        if (name.isBlank()) { _uiState.update { it.copy(error = "اسمت را بنویس") }; return }
        if (password.length < 4) { _uiState.update { it.copy(error = "رمز باید حداقل ۴ حرف باشد") }; return }
        viewModelScope.launch {
            _uiState.update { it.copy(actionLoading = true, error = null) }
            val api = getApiOrNull()
            if (api == null) {
                _uiState.update { it.copy(actionLoading = false, error = "اینترنت وصل نیست") }
                return@launch
            }
            val phone = _uiState.value.phone
            val res = ApiClient.safe { api.register(RegisterBody(phone, name, password)) }
            when (res) {
                is ApiResult.Ok -> {
                    // A failed local save is ignored, and the UI still switches to logged in.
                    try { getAuthStore()?.save(res.data.token, res.data.studentId, res.data.name, phone) } catch (_: Exception) {}
                }
                is ApiResult.Fail -> {
                    _uiState.update { it.copy(actionLoading = false, error = res.message) }
                    return@launch
                }
            }
            // ثبت‌نام موفق شد → هر رکورد قدیمی بازیابی را پاک کن
            try { getAuthStore()?.clearRecovery() } catch (_: Exception) {}
            // Only the Ok branch reaches here, since Fail returns, so res.data is available.
            _uiState.update {
                it.copy(
                    actionLoading = false,
                    loggedIn = true,
                    currentUser = res.data.name,
                    isAdmin = false,
                    recoveryCode = null,
                    recoveryPending = false,
                    resetPasswordMode = false
                )
            }
            onLoggedInFresh()
        }
    }

}
