/*
 * Maps an index to the key computed from its item alone.
 */
package com.example.ui.screens

internal class TicketsKeyLambda(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
