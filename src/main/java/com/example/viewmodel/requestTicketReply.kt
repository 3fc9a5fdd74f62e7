package com.example.viewmodel

import com.example.data.ApiResult
import com.example.data.ApiService
import com.example.data.TicketReplyRequest
import com.example.data.TicketReplyResponse

/**
 * ticketId goes out as the ticket_id field; replyText is not checked for blank.
 */
suspend fun ApiService.requestTicketReply(token: String, ticketId: Int, replyText: String): ApiResult<TicketReplyResponse> {
    return replyTicket(TicketReplyRequest(
        token = token,
        ticket_id = ticketId,
        body = replyText

    ))
}
