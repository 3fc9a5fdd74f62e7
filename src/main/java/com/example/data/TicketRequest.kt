/*
 * A ticket submission: token, subject and body are required, while name and phone default to null.
 */
package com.example.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TicketRequest(
    val token: String,
    val subject: String,
    val body: String,
    val name: String? = null,
    val phone: String? = null
)
