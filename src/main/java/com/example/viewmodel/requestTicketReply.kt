package com.example.viewmodel

import com.example.data.ApiResult
import com.example.data.ApiService
import com.example.data.TicketReplyRequest
import com.example.data.TicketReplyResponse

/**
 * tid goes out as the ticket_id field; replyText is not checked for blank.
 */
suspend fun ApiService.requestTicketReply(tk: String, tid: Int, replyText: String): ApiResult<TicketReplyResponse> {
    val logResp = replyTicket(TicketReplyRequest(
        token = tk,
        ticket_id = tid,
        body = replyText

    ))
    return logResp
}
