/*
 * Renders the ticket at an index as a row whose selection writes that ticket's id into the shared
 * activeTicketId state.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.data.TicketItem

internal class TicketsItemLambda(
    private val items: List<Any>,
    private val activeTicketId: MutableState<Int?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // A non-TicketItem item or an out-of-range index throws.
        val item = items[index] as TicketItem
        // Обработчик выбора пересоздаётся только при смене тикета.
        val onSelect = remember(item) { TicketSelectAction(item, activeTicketId) }
        // Rows are separated by 10 dp of bottom padding.
        TicketThreadRow(
            ticket = item,
            onSelect = onSelect,
            modifier = Modifier.padding(bottom = 10.dp),
        )
    }
}
