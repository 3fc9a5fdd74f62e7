/*
 * Three optional fields, each defaulting to null; ms holds any type.
 */
package com.example.data

data class AiPayloadDto(
    val reply: String? = null,
    val analysis: String? = null,
    val ms: Any? = null,
)
