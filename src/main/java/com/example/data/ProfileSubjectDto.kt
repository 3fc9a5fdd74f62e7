/*
 * Holds a subject title and a loosely typed coefficient, with an empty title by default and 1.0
 * when the coefficient is absent or cannot be read.
 */
package com.example.data

data class ProfileSubjectDto(
    val title: String? = null,
    val coef: Any? = null,
) {
    val displayTitle: String
        get() = title ?: ""

    val coefValue: Double
        get() = when (coef) {
            is Number -> coef.toDouble()
            is String -> coef.toDoubleOrNull() ?: 1.0
            else -> 1.0
        }
}
