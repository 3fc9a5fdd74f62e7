/*
 * Returns null for every index after reading that item, so bad indices throw.
 */
package com.example.ui.screens

private class GuestRecoveryItemPlaceholder(private val items: List<GuestMsg>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? { items[index]; return null }
}
