package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.data.TicketItem

/**
 * Действие выбора тикета для проп onSelect: делает тикет активным.
 */
internal class TicketSelectAction(
    private val ticket: TicketItem,
    private val activeTicketId: MutableState<Int?>,
) : () -> Unit {
    override fun invoke() {
        // Only the id is kept; writing the state recomposes everything that reads activeTicketId.
        activeTicketId.value = ticket.id
    }
}
