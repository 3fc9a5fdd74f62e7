/*
 * Moshi data for a recovery-thread request; recoveryKey and ticketId use snake_case JSON names,
 * and action and body have defaults.
 */
package com.example.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RecoveryThreadRequest(
    val action: String = "recovery-thread",
    @Json(name = "recovery_key") val recoveryKey: String,
    @Json(name = "ticket_id") val ticketId: Int,
    val body: String? = null
)
