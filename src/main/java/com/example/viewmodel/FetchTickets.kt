/*
 * Lists the tickets for the token via myTickets and returns the ApiResult unchanged.
 */
package com.example.viewmodel

import com.example.data.ApiResult
import com.example.data.ApiService
import com.example.data.TicketsResponse

suspend fun fetchTickets(api: ApiService, token: String): ApiResult<TicketsResponse> = api.myTickets(token)
