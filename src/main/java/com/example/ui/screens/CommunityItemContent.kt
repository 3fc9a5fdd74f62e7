/*
 * Renders one community post per lazy-list index as a card padded 14dp at the bottom, with a like
 * callback remembered per view model and post, so recomposition reuses it until either of them
 * changes.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.data.CommunityPostDto
import com.example.viewmodel.StudentAppViewModel

/**
 * Every entry of items must be a CommunityPostDto, because the cast in content throws for any
 * other entry or for null.
 */
class CommunityItemContent(
    private val items: List<Any?>,
    private val viewModel: StudentAppViewModel,
) {
    // Item content of the community post list: one card per post, liking toggles through the view model.
    val content: @Composable LazyItemScope.(Int) -> Unit = { i ->
        val post = items[i] as CommunityPostDto
        val onLike: () -> Unit =
            remember(viewModel, post) {
                { viewModel.togglePostLike(post.getStringId()) }
            }
        CommunityPostCard(
            post,
            onLike,
            Modifier.padding(bottom = 14.dp),
        )
    }
}
