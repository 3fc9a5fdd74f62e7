/*
 * Renders the message at the given index as a GuestBubble, ignoring the lazy item scope; an
 * out-of-range index throws.
 */
package com.example.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

private class GuestRecoveryItemContent(
    private val items: List<GuestMsg>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        GuestBubble(items[index])
    }
}
