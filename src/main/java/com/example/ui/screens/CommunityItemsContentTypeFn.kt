/*
 * Adapts an element-based content-type function to index form by applying it to items[i].
 */
package com.example.ui.screens

class CommunityItemsContentTypeFn(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
