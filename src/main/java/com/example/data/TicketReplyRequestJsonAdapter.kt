/*
 * Converts TicketReplyRequest to and from JSON with Moshi under the keys token, ticket_id, body
 * and action. fromJson reads each key into a nullable local and builds the request only after the
 * whole object is read, so required keys are checked last. toJson writes all four keys in a fixed
 * order.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class TicketReplyRequestJsonAdapter(moshi: Moshi) : JsonAdapter<TicketReplyRequest>() {
    /**
     * Indices from selectName follow this order, so branch 1 is ticket_id and branch 3 is action.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("token", "ticket_id", "body", "action")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "token")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "ticket_id")

    override fun toString(): String = "GeneratedJsonAdapter(TicketReplyRequest)"

    override fun fromJson(reader: JsonReader): TicketReplyRequest {
        reader.beginObject()
        var token: String? = null
        var ticket_id: Int? = null
        var body: String? = null
        var action: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A key given twice keeps its last value, and an explicit null throws at once.
                0 -> token = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("token", "token", reader)
                1 -> ticket_id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ticket_id", "ticket_id", reader)
                2 -> body = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("body", "body", reader)
                3 -> action = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("action", "action", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A missing token, ticket_id or body throws here, while a missing action becomes "reply",
        // so {"token":"t","ticket_id":5,"body":"hi"} yields action "reply".
        return TicketReplyRequest(
            token ?: throw Util.missingProperty("token", "token", reader),
            ticket_id ?: throw Util.missingProperty("ticket_id", "ticket_id", reader),
            body ?: throw Util.missingProperty("body", "body", reader),
            action ?: "reply"
        )
    }

    override fun toJson(writer: JsonWriter, value_: TicketReplyRequest?) {
        // Null input is rejected, so callers must wrap the adapter with nullSafe to write null.
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("token")
        stringAdapter.toJson(writer, value_.token)
        writer.name("ticket_id")
        intAdapter.toJson(writer, value_.ticket_id)
        writer.name("body")
        stringAdapter.toJson(writer, value_.body)
        writer.name("action")
        stringAdapter.toJson(writer, value_.action)
        writer.endObject()
    }
}
