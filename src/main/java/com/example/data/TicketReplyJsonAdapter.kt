/*
 * Converts TicketReply objects to and from JSON with Moshi under the keys body, isAdmin, byAdmin,
 * time and createdAt. The key table and typed adapters are built once and reused by every call.
 * fromJson starts its locals at the class defaults, so absent keys keep them, and toJson writes
 * all five keys in a fixed order.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class TicketReplyJsonAdapter(moshi: Moshi) : JsonAdapter<TicketReply>() {
    /**
     * selectName returns a key's index in this list, so this order must match the when branches in
     * fromJson, from 0 for body through 4 for createdAt.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("body", "isAdmin", "byAdmin", "time", "createdAt")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "body")
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "isAdmin")
    /**
     * byAdmin is read untyped, so a boolean, number or string value reaches isFromAdmin as its own
     * type.
     */
    private val nullableAnyAdapter: JsonAdapter<Any?> = moshi.adapter(Any::class.java, emptySet(), "byAdmin")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "time")

    override fun toString(): String = "GeneratedJsonAdapter(TicketReply)"

    override fun fromJson(reader: JsonReader): TicketReply {
        reader.beginObject()
        var body = ""
        var isAdmin = true
        var byAdmin: Any? = null
        var time: String? = null
        var createdAt: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit null for body or isAdmin throws, whereas a missing key leaves "" or
                // true.
                0 -> body = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("body", "body", reader)
                1 -> isAdmin = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isAdmin", "isAdmin", reader)
                2 -> byAdmin = nullableAnyAdapter.fromJson(reader)
                3 -> time = nullableStringAdapter.fromJson(reader)
                4 -> createdAt = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown keys are skipped, name and value, so extra fields do not stop
                    // parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return TicketReply(body, isAdmin, byAdmin, time, createdAt)
    }

    override fun toJson(writer: JsonWriter, value_: TicketReply?) {
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("body")
        stringAdapter.toJson(writer, value_.body)
        writer.name("isAdmin")
        booleanAdapter.toJson(writer, value_.isAdmin)
        writer.name("byAdmin")
        nullableAnyAdapter.toJson(writer, value_.byAdmin)
        writer.name("time")
        nullableStringAdapter.toJson(writer, value_.time)
        writer.name("createdAt")
        nullableStringAdapter.toJson(writer, value_.createdAt)
        writer.endObject()
    }
}
