/*
 * Maps an index to its item's content type; with TicketsDefaultContentType every index yields
 * null.
 */
package com.example.ui.screens

internal class TicketsContentTypeLambda(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
