/*
 * Sends a reply message to one ticket; like the AI analysis call, it puts the token inside the
 * request object rather than passing it as a separate argument.
 */
package com.example.viewmodel

import com.example.data.ApiResult
import com.example.data.ApiService
import com.example.data.TicketReplyRequest
import com.example.data.TicketReplyResponse

suspend fun sendTicketReply(api: ApiService, token: String, ticketId: Int, message: String): ApiResult<TicketReplyResponse> =
    api.replyTicket(
        TicketReplyRequest(
            token = token,
            ticket_id = ticketId,
            body = message,

        ),
    )
