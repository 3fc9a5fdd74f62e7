package com.example.viewmodel

import com.example.data.ApiResult
import com.example.data.ApiService
import com.example.data.TicketReplyRequest
import com.example.data.TicketReplyResponse

/**
 * The message is sent as given; it is not trimmed or checked here.
 */
suspend fun fetchReplyTicket(api: ApiService, tk: String, ticketId: Int, clean: String): ApiResult<TicketReplyResponse> =
    api.replyTicket(
        TicketReplyRequest(
            token = tk,
            ticket_id = ticketId,
            body = clean,

        ),
    )
