package com.example.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.ApiClient
import com.example.data.ApiResult
import com.example.data.AuthStore
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class StudentAppViewModel : ViewModel() {

    private var authStore: AuthStore? = null

    fun closeGuestRecovery() {
        _uiState.update {
            it.copy(showGuestRecovery = false)
        }
    }

    fun openGuestRecovery() {
        _uiState.update { it.copy(showGuestRecovery = true) }
        // Refreshes silently, so opening the panel shows no spinner or error toast.
        loadGuestRecoveryThread(silent = true)
    }

    // Loads the guest recovery ticket for the stored recovery key; when silent,
    // no loading state is shown and failures are not reported with a toast.
    fun loadGuestRecoveryThread(silent: Boolean = false) {
        viewModelScope.launch {
            // A failed or missing key read ends the load quietly; no loading state is set yet, so
            // nothing needs resetting.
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
            // Going offline exits before isLoading is raised, so the flag is never left on.
            if (!_uiState.value.isOnline) return@launch

            val localBase = getApiOrNull() ?: return@launch
            if (!silent) {
                _uiState.update { it.copy(isLoading = true) }
            }
            when (val result = ApiClient.safe { localBase.getRecoveryThread(key, ticketId) }) {
                is ApiResult.Ok -> {
                    val ticket = result.data.ticket
                    // A null ticket keeps the previously loaded one, and hasRecoveryConversation
                    // never goes back to false here, so an empty response cannot erase an earlier
                    // conversation.
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            hasRecoveryConversation =
                                it.hasRecoveryConversation || ticket != null,
                            guestRecoveryTicket = ticket ?: it.guestRecoveryTicket
                        )
                    }
                }
                is ApiResult.Fail -> {
                    _uiState.update { it.copy(isLoading = false) }
                    if (!silent) showToast(result.message)
                }
            }
        }
    }
}
