package com.example.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.ApiClient
import com.example.data.ApiResult
import com.example.data.AuthStore
import com.example.data.ProfileSyncDto
import com.example.data.ProfileSyncResponse
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class StudentAppViewModel : ViewModel() {

    private var authStore: AuthStore? = null

    // Fetches the profile from the server, applies it to the UI state and caches the raw response locally.
    fun loadProfileSync(silent: Boolean) {
        viewModelScope.launch {
            // Every skip happens before isSyncingProfile is set, so an early return never leaves
            // the spinner flag stuck on.
            val t = token() ?: return@launch
            if (!_uiState.value.isOnline) return@launch
            val api = getApiOrNull() ?: return@launch
            if (!silent) {
                _uiState.update { it.copy(isSyncingProfile = true) }
            }
            val res = ApiClient.safe { api.getProfileSync(t) }
            when (res) {
                is ApiResult.Ok -> {
                    val profile = res.data.profile
                    if (profile != null) {
                        applyProfileSyncDto(profile)
                        try {
                            // The whole response is cached, not just the profile, so
                            // applyProfileSyncJson can parse it back with the same adapter.
                            val json = getDashboardMoshi()
                                .adapter(ProfileSyncResponse::class.java)
                                .toJson(res.data)
                            getAuthStore()?.saveProfileJson(json)
                        } catch (e: Exception) {
                            // Local caching is best-effort
                        }
                    }
                    // Cleared even when the response has no profile, so a success without data
                    // still ends the syncing state.
                    _uiState.update { it.copy(isSyncingProfile = false) }
                }
                is ApiResult.Fail -> {
                    _uiState.update { it.copy(isSyncingProfile = false) }
                    // Silent syncs still clear the flag but report failures without a toast.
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
            // Emptiness is judged on targets, while the value stored is targetTexts.
            val targets = if (!p.targets.isNullOrEmpty()) p.targetTexts else state.profileTargets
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
            // A cached response with no profile leaves the state unchanged.
            response?.profile?.let { applyProfileSyncDto(it) }
        } catch (e: Exception) {
            // Malformed cached JSON is ignored
        }
    }
}
