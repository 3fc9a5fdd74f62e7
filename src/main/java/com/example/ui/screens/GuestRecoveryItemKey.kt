/*
 * Turns a key function of index and message into an index-only key lookup.
 */
package com.example.ui.screens

private class GuestRecoveryItemKey(
    private val key: (Int, GuestMsg) -> Any,
    private val items: List<GuestMsg>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
