package com.example.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.ApiClient
import com.example.data.ApiResult
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class StudentAppViewModel : ViewModel() {

    // ── Community Post Likes ─────────────────────────────────────────────
    fun togglePostLike(postId: String) {
        viewModelScope.launch {
            // Without a token or API client, the tap is ignored with no local change.
            val tok = token() ?: return@launch
            val api = getApiOrNull() ?: return@launch
            
            // Optimistic local update
            val currentPosts = _uiState.value.communityPosts
            // An unknown postId changes nothing and sends no request.
            val targetPost = currentPosts.find { it.stringId == postId } ?: return@launch
            val newLikedByMe = !targetPost.likedByMe
            // Delta comes from the state before the toggle. Clamping keeps the count from going
            // below zero, so unliking at 0 stays at 0.
            val delta = if (targetPost.likedByMe) -1 else 1
            
            _uiState.update { state ->
                val updatedPosts = state.communityPosts.map { post ->
                    if (post.stringId == postId) {
                        post.copy(likeCount = (post.likeCount + delta).coerceAtLeast(0), likedByMe = newLikedByMe)
                    } else {
                        post
                    }
                }
                state.copy(communityPosts = updatedPosts)
            }

            val response = ApiClient.safe { api.togglePostLike(tok, postId) }
            when (response) {
                is ApiResult.Ok -> {
                    val serverCount = response.data.count
                    val serverLiked = response.data.likedState
                    _uiState.update { state ->
                        val updatedPosts = state.communityPosts.map { post ->
                            if (post.stringId == postId) {
                                // The server values win when present. A null falls back to the
                                // optimistic count and flag already shown.
                                post.copy(
                                    likeCount = serverCount ?: post.likeCount,
                                    likedByMe = serverLiked ?: newLikedByMe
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
                            if (post.stringId == postId) {
                                // Restores the values captured before the optimistic change, not
                                // the current ones, so the post ends where it was before this tap.
                                post.copy(
                                    likeCount = targetPost.likeCount,
                                    likedByMe = targetPost.likedByMe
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
            val tok = token() ?: return@launch
            if (!silent) _uiState.update { it.copy(isLoading = true) }
            // When offline, posts are kept as they are and only the loading flag is cleared.
            if (!_uiState.value.isOnline) {
                _uiState.update { it.copy(isLoading = false) }
                return@launch
            }
            val api = getApiOrNull()
            if (api == null) {
                _uiState.update { it.copy(isLoading = false) }
                return@launch
            }
            when (val res = ApiClient.safe { api.getCommunity(tok) }) {
                is ApiResult.Ok -> {
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            communityPosts = res.data.allPosts
                        )
                    }
                }
                is ApiResult.Fail -> {
                    _uiState.update { it.copy(isLoading = false) }
                    // A silent refresh never shows the spinner or an error toast, but still clears
                    // loading.
                    if (!silent) showToast(res.message)
                }
            }
        }
    }

}
