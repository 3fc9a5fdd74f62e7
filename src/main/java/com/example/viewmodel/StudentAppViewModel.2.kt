package com.example.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.AuthStore
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class StudentAppViewModel : ViewModel() {
    private var authStore: AuthStore? = null

    fun bootstrapAuth() {
        viewModelScope.launch {
            // Each store read is wrapped on its own, so one failing read falls back to false, null
            // or 0 and bootstrap still reaches READY.
            val remembered = try { getAuthStore()?.isRemembered() == true } catch (e: Exception) { false }
            val token = try { getAuthStore()?.analyzeCache() } catch (e: Exception) { null }
            val pending = try { getAuthStore()?.pendingOps()?.size ?: 0 } catch (e: Exception) { 0 }
            val recoveryKey = try { getAuthStore()?.recoveryKey() } catch (e: Exception) { null }
            val recoveryTicketId = try { getAuthStore()?.recoveryTicketId() } catch (e: Exception) { null }
            val hasRecovery = !recoveryKey.isNullOrBlank()
            // A missing ticket id counts as 0, so recovery opens only with a non-blank key, a
            // positive ticket id and no remembered session.
            val openRecovery = hasRecovery && (recoveryTicketId ?: 0) > 0 && !remembered

            // A remembered session makes any stored guest recovery data obsolete.
            if (remembered && hasRecovery) {
                try { getAuthStore()?.clearRecovery() } catch (e: Exception) {}
            }

            _uiState.update { it.copy(splashStep = SplashStep.AUTH) }

            val darkTheme = try { getAuthStore()?.isDarkTheme() == true } catch (e: Exception) { false }
            _uiState.update { s ->
                s.copy(
                    darkTheme = darkTheme,
                    remembered = remembered,
                    loginPhone = (try { getAuthStore()?.phone() } catch (e: Exception) { null }).orEmpty(),
                    userName = (try { getAuthStore()?.name() } catch (e: Exception) { null }).orEmpty(),
                    cachedDashSnapshot = token?.takeIf { it.isNotBlank() },
                    guestMode = openRecovery,
                    recoveryLoading = openRecovery,
                    pendingSyncCount = pending
                )
            }
            // Runs after guestMode and recoveryLoading are already set true.
            if (openRecovery) loadGuestRecoveryThread(silent = true)

            if (remembered) {
                // Signed in: restore the cached state and start all loaders.
                _uiState.update { it.copy(splashStep = SplashStep.DATA) }
                restoreCachedState()

                loadProfileFromServer()
                loadProfileSync()
                loadCommunity(true)
                loadTickets()
                loadAppSummary()
                loadScreenTimeHistory()
                startSyncTicker()
            }
            _uiState.update { it.copy(splashStep = SplashStep.READY) }
            // Keeps the READY splash visible for 350 ms before hiding it.
            delay(350)

            _uiState.update { it.copy(showSplash = false) }
        }
    }
}
