/*
 * Key function that ignores the subject and always returns null.
 */
package com.example.ui.components

import com.example.model.SubjectType

internal object NoItemKey : (SubjectType) -> Nothing? {
    override fun invoke(subject: SubjectType): Nothing? = null
}
