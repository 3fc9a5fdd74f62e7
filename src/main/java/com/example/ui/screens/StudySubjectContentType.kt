/*
 * Maps a list index to whatever the supplied contentType function returns for the element there.
 */
package com.example.ui.screens

class StudySubjectContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
