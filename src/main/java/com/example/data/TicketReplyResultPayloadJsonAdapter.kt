/*
 * Converts TicketReplyResultPayload to and from a JSON object keyed ticket_id, reply and message,
 * with each value handled by a nullable adapter from Moshi. Reading collects the values and a
 * presence mask, then chooses between the plain constructor and the defaults constructor, whose
 * reflective handle is cached in constructorRef.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TicketReplyResultPayloadJsonAdapter(
    moshi: Moshi
) : JsonAdapter<TicketReplyResultPayload>() {

    private val options: JsonReader.Options = JsonReader.Options.of("ticket_id", "reply", "message")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "ticket_id")

    private val nullableTicketReplyAdapter: JsonAdapter<TicketReply?> = moshi.adapter(TicketReply::class.java, emptySet(), "reply")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "message")

    @Volatile
    private var constructorRef: Constructor<TicketReplyResultPayload>? = null

    override fun toString(): String = "GeneratedJsonAdapter(${"TicketReplyResultPayload"})"

    override fun fromJson(reader: JsonReader): TicketReplyResultPayload {
        var ticketIdValue: Int? = null
        var replyValue: TicketReply? = null
        var messageValue: String? = null

        // Bit 0 is ticket_id, bit 1 is reply and bit 2 is message; a bit stays set for as long as
        // its key is absent.
        var mask: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    ticketIdValue = this.nullableIntAdapter.fromJson(reader)
                    mask = mask and -2
                }
                1 -> {
                    replyValue = this.nullableTicketReplyAdapter.fromJson(reader)
                    mask = mask and -3
                }
                2 -> {
                    messageValue = this.nullableStringAdapter.fromJson(reader)
                    mask = mask and -5
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // For example, {"ticket_id":5} leaves the mask at -2 rather than -8, so the defaults
        // constructor runs and reply and message take their null defaults.
        if (mask == -8) {
            return TicketReplyResultPayload(
                ticket_id = ticketIdValue,
                reply = replyValue,
                message = messageValue
            )
        }

        // The parameter types must match the constructor's declared types exactly, including the
        // boxed Int, or getDeclaredConstructor throws NoSuchMethodException.
        val constructor = this.constructorRef
            ?: TicketReplyResultPayload::class.java
                .getDeclaredConstructor(
                    Int::class.javaObjectType,
                    TicketReply::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                )
                .also { this.constructorRef = it }

        return constructor.newInstance(ticketIdValue, replyValue, messageValue, mask, null)
    }

    override fun toJson(writer: JsonWriter, value: TicketReplyResultPayload?) {
        // Only a non-null payload can be written; a caller that needs to write null must wrap the
        // adapter with nullSafe().
        if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")

        writer.beginObject()
        writer.name("ticket_id")
        // Null fields are passed on to the nullable adapters, and whether they appear in the
        // output depends on the writer's serializeNulls setting.
        this.nullableIntAdapter.toJson(writer, value.ticket_id)
        writer.name("reply")
        this.nullableTicketReplyAdapter.toJson(writer, value.reply)
        writer.name("message")
        this.nullableStringAdapter.toJson(writer, value.message)
        writer.endObject()
    }
}
