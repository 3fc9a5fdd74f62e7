package com.example.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.ApiClient
import com.example.data.ApiResult
import com.example.data.AuthStore
import com.example.data.ProfileSubjectDto
import com.example.data.ProfileSyncRequest
import com.example.data.ProfileSyncResponse
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

// This file shows part 23 of 25 of the StudentAppViewModel class. This part holds the
// profile-saving logic: it reads the session token, name and phone, pushes the profile
// to the server when online, queues it when offline, and reports the outcome to the user.
// Members used here but declared in other parts:
//   val _uiState: MutableStateFlow<AppUiState>
//   private fun getDashboardMoshi(): Moshi
//   fun getAuthStore(): AuthStore?
//   fun getApiOrNull(): ApiService?
//   suspend fun token(): String?
//   fun showToast(msg: String)
//   private fun applyProfileSyncDto(p: ProfileSyncDto)
//   private fun profileOpJson(grade: String?, school: String?, goal: String?, subjects: List<ProfileSubjectDto>?, targets: List<String>?): String
//   private suspend fun enqueuePending(type: String, payloadJson: String)
class StudentAppViewModel : ViewModel() {

    private var authStore: AuthStore? = null

    fun saveProfileSync(
        grade: String?,
        school: String?,
        goal: String?,
        subjects: List<ProfileSubjectDto>?,
        targets: List<String>?,
    ) {
        viewModelScope.launch {
            // Without a token nothing happens: no optimistic update, no queued copy, no message.
            val tok = token() ?: return@launch
            // A failing or missing store gives an empty name. The phone falls back to the current
            // UI state instead.
            val name = try { getAuthStore()?.name() } catch (_: Exception) { null }.orEmpty()
            val phone = try { getAuthStore()?.phone() } catch (_: Exception) { null } ?: _uiState.value.phone
            // Snapshot taken before the optimistic edit below. On failure the state is reset to
            // it, which also discards any other state changes made while the request ran, except
            // toastMessage.
            val before = _uiState.value
            // نمایش فوری تغییرات و علامت‌گذاری «در حال ذخیره»
            _uiState.update {
                // A null argument keeps the current value locally, but the request sends null
                // subjects or targets as empty lists.
                it.copy(
                    profileGrade = grade ?: it.profileGrade,
                    profileSchool = school ?: it.profileSchool,
                    profileGoal = goal ?: it.profileGoal,
                    profileTargets = targets ?: it.profileTargets,
                    serverSubjects = subjects ?: it.serverSubjects,
                    profileSaving = true,
                )
            }
            if (!_uiState.value.isOnline) {
                // آفلاین → صف سینک
                enqueuePending("profile", profileOpJson(grade, school, goal, subjects, targets))
                _uiState.update { it.copy(profileSaving = false) }
                showToast("آفلاین است — تغییرات بعداً سینک می‌شود")
                return@launch
            }
            val api = getApiOrNull()
            // With no API client the change is queued without any message to the user.
            if (api == null) {
                enqueuePending("profile", profileOpJson(grade, school, goal, subjects, targets))
                _uiState.update { it.copy(profileSaving = false) }
                return@launch
            }
            when (val res = ApiClient.safe {
                api.profileSync(tok, ProfileSyncRequest(
                    deviceId = "unknown",
                    schemaVersion = "v1",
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
                    _uiState.update { it.copy(profileSaving = false) }
                    // The UI is already updated and the flag cleared, so a failed local save is
                    // not reported.
                    try {
                        val json = getDashboardMoshi().adapter(ProfileSyncResponse::class.java).toJson(data)
                        getAuthStore()?.saveProfileJson(json)
                    } catch (_: Exception) { /* failure to store the local copy is ignored */ }
                    showToast("ذخیره شد")
                }
                is ApiResult.Fail -> {
                    // بازگرداندن وضعیت پیشین، با حفظ پیام فعلی
                    _uiState.update { before.copy(profileSaving = false, toastMessage = it.toastMessage) }
                    // The queued payload keeps the original nullable arguments, not the empty-list
                    // defaults.
                    enqueuePending("profile", profileOpJson(grade, school, goal, subjects, targets))
                    showToast("خطا در ذخیره — در صف سینک قرار گرفت")
                }
            }
        }
    }

}
