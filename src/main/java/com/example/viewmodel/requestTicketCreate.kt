/*
 * Creates a support ticket from a JSON object holding subject and body, plus optional contact
 * details.
 */
package com.example.viewmodel

import com.example.data.ApiResult
import com.example.data.ApiService
import com.example.data.TicketCreateResponse
import com.example.data.TicketRequest
import org.json.JSONObject

suspend fun ApiService.requestTicketCreate(token: String, data: JSONObject?, name: String, phone: String): ApiResult<TicketCreateResponse> {
    // A null data object gives empty subject and body; with data present, a missing subject takes
    // the default text, and blank name or phone goes out as null.
    return createTicket(TicketRequest(
        token = token,
        subject = data?.optString("subject", "بدون موضوع") ?: "",
        body = data?.optString("body") ?: "",
        name = name.ifBlank { null },
        phone = phone.ifBlank { null }
    ))
}
