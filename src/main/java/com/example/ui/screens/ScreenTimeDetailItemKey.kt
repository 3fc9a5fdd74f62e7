package com.example.ui.screens

/**
 * Maps a list index to the key the caller assigns to the item at that index.
 */
class ScreenTimeDetailItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any>
) : Function1<Int, Any> {
    /**
     * An index outside items throws IndexOutOfBoundsException before key is called.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
