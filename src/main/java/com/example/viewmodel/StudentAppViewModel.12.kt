package com.example.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.AboutPayloadDto
import com.example.data.ApiClient
import com.example.data.ApiResult
import com.example.data.AuthStore
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

// Part 12 of 25 of the StudentAppViewModel class. This part loads the about page,
// using the cache first and then the network, and saves the analyze text to cache.
// Members used here that are declared in other parts:
//   val _uiState: MutableStateFlow<AppUiState>
//   private val dashboardMoshi: Moshi
//   fun getAuthStore(): AuthStore?
//   fun getApiOrNull(): ApiService?
class StudentAppViewModel : ViewModel() {

    private var authStore: AuthStore? = null

    fun loadAbout() {
        viewModelScope.launch {

            // A failed cache read counts as no cache, and the network load still runs.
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
                    if (cached == null) {
                        _uiState.update { it.copy(aboutHtml = cachedRaw) }
                    } else {
                        _uiState.update {
                            it.copy(
                                aboutHtml = cached.body,
                                aboutPayload = cached
                            )
                        }
                    }
                } catch (_: Exception) {
                    _uiState.update { it.copy(aboutHtml = cachedRaw) }
                }
            }

            // When offline, only the cached page is shown and aboutLoading is never set, so no
            // spinner is left on.
            if (!_uiState.value.isOnline) return@launch

            val api = getApiOrNull() ?: return@launch

            // The loading flag is set only after both early returns, and the Ok and Fail branches
            // each clear it.
            _uiState.update { it.copy(aboutLoading = true) }

            when (val result = ApiClient.safe { api.getAbout() }) {

                is ApiResult.Ok -> {

                    val payload = result.data.resolvedPayload

                    _uiState.update {
                        it.copy(
                            aboutLoading = false,
                            aboutHtml = payload.body?.takeIf { b -> b.isNotBlank() },
                            aboutPayload = payload
                        )
                    }

                    // The screen already shows the network result, so a failed cache write is
                    // ignored.
                    try {
                        getAuthStore()?.saveAboutCache(
                            dashboardMoshi
                                .adapter(AboutPayloadDto::class.java)
                                .toJson(payload)
                        )
                    } catch (_: Exception) {
                    }
                }

                is ApiResult.Fail -> {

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
        // State is updated before the background save, so the text stays visible even if saving
        // fails.
        _uiState.update { it.copy(analyzeText = text) }
        viewModelScope.launch {
            try {
                getAuthStore()?.saveAnalyzeCache(text)
            } catch (_: Exception) {
            }
        }
    }

}
