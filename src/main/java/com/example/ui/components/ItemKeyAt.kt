/*
 * Maps a list index to a key by applying the key function to items[index].
 */
package com.example.ui.components

import com.example.model.SubjectType

internal class ItemKeyAt(
    private val key: (SubjectType) -> Any,
    private val items: List<SubjectType>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
