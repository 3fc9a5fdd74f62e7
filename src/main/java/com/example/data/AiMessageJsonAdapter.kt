/*
 * Reads and writes AiMessage as a JSON object whose role and content are both required non-null
 * strings, using one String adapter for both keys. fromJson rejects an explicit null as soon as it
 * is read, but reports a missing key only after the whole object is consumed. Unknown keys are
 * skipped, and toJson writes both keys in a fixed order.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class AiMessageJsonAdapter(moshi: Moshi) : JsonAdapter<AiMessage>() {
    private val options: JsonReader.Options = JsonReader.Options.of("role", "content")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "role")

    public override fun toString(): String = buildString(31) {
            append("GeneratedJsonAdapter(").append("AiMessage").append(')')
        }

    public override fun fromJson(reader: JsonReader): AiMessage {
        var role: String? = null
        var content: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null throws right away through unexpectedNull rather than leaving role
                // unset for the missing-key check below.
                0 -> role = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("role", "role", reader)
                1 -> content = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("content", "content",
                    reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // This runs after endObject, so a missing key is reported only after the object is fully
        // read. A repeated key keeps its last value.
        return AiMessage(
            role = role ?: throw Util.missingProperty("role", "role", reader),
            content = content ?: throw Util.missingProperty("content", "content", reader)
        )
    }

    public override fun toJson(writer: JsonWriter, value_: AiMessage?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("role")
        stringAdapter.toJson(writer, value_.role)
        writer.name("content")
        stringAdapter.toJson(writer, value_.content)
        writer.endObject()
    }
}
