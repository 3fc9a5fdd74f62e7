package com.example.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TicketReply(
    val body: String = "",
    val isAdmin: Boolean = true,
    val byAdmin: Any? = null,
    val time: String? = null,
    val createdAt: String? = null
) {
    /**
     * createdAt takes precedence over time; with neither set, this is empty.
     */
    val displayTime: String
        get() = createdAt ?: time ?: ""

    // byAdmin may arrive as a boolean, a number or a string; otherwise isAdmin decides
    fun isFromAdmin(): Boolean {
        // Moshi reads JSON numbers into Any as Double, so 1.0 counts as admin.
        return when (byAdmin) {
            is Boolean -> byAdmin
            is Number -> byAdmin.toInt() == 1
            is String -> byAdmin == "1" || byAdmin.equals("true", ignoreCase = true)
            else -> isAdmin
        }
    }
}
