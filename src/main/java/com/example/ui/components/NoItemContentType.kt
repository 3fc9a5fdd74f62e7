/*
 * Content-type function that returns null for every subject and ignores its argument.
 */
package com.example.ui.components

import com.example.model.SubjectType

internal object NoItemContentType : (SubjectType) -> Nothing? {
    override fun invoke(subject: SubjectType): Nothing? = null
}
