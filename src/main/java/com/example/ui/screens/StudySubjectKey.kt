/*
 * Maps a list index to the key the supplied function returns for that element.
 */
package com.example.ui.screens

class StudySubjectKey(
    private val key: (Any?) -> Any,
    private val items: List<Any>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
