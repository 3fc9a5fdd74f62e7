/*
 * Returns null for every valid index, while an out-of-range index throws
 * IndexOutOfBoundsException.
 */
package com.example.ui.screens

internal class TicketChatNullLambda(
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index] // проверка выхода за границы
        return null
    }
}
