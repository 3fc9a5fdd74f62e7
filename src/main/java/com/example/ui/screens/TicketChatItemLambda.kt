/*
 * Renders the chat entry at an index as a TicketChatMsg bubble.
 */
package com.example.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/** Содержимое элемента itemsIndexed{} в чате тикета. */
internal class TicketChatItemLambda(
    private val items: List<Any>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // A non-TicketChatMsg item or a bad index throws.
        val msg = items[index] as TicketChatMsg
        TicketChatBubble(msg)
    }
}
