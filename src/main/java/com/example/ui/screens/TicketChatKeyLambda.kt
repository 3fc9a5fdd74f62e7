/*
 * Maps an index to a key built from the index and its item.
 */
package com.example.ui.screens

internal class TicketChatKeyLambda(
    private val key: (Int, Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
