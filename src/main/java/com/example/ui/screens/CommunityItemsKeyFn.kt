/*
 * Maps a list index to a key by applying key to items[i].
 */
package com.example.ui.screens

class CommunityItemsKeyFn(
    private val key: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(i: Int): Any? = key(items[i])
}
