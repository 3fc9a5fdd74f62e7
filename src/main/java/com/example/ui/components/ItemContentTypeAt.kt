/*
 * Adapts a subject-based content-type function into an index lookup over a fixed subject list.
 */
package com.example.ui.components

import com.example.model.SubjectType

internal class ItemContentTypeAt(
    private val contentType: (SubjectType) -> Any?,
    private val items: List<SubjectType>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
