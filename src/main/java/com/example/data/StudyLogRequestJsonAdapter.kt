/*
 * Converts StudyLogRequest to and from a JSON object with Moshi. Reading matches each member name
 * to an index in a fixed option list and stores the values in nullable locals. It builds the
 * request only after the object closes and each field is confirmed present. Writing emits all five
 * fields in one fixed order, with one string adapter and one int adapter shared across the fields.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class StudyLogRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<StudyLogRequest>() {
    /**
     * selectName returns the position in this list, so the when branches in fromJson must keep
     * this order, from token at 0 to rating at 4.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("token", "subject", "minutes",
        "topic", "rating")

    /**
     * Shared by token, subject and topic; the last argument only names a property for the lookup.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "token")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
        emptySet(), "minutes")

    /**
     * 37 is the exact output length: 21 for the prefix with its parenthesis, 15 for
     * StudyLogRequest and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(37) {
            append("GeneratedJsonAdapter(").append("StudyLogRequest").append(')') }

    override fun fromJson(reader: JsonReader): StudyLogRequest {
        var token: String? = null
        var subject: String? = null
        var minutes: Int? = null
        var topic: String? = null
        var rating: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Keys may come in any order, and a repeated key overwrites the earlier value.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                // An explicit JSON null for a required field fails here, rather than later as a
                // missing property.
                0 -> token = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("token",
                    "token", reader)
                1 -> subject = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "subject", "subject", reader)
                2 -> minutes = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("minutes",
                    "minutes", reader)
                3 -> topic = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("topic",
                    "topic", reader)
                4 -> rating = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("rating",
                    "rating", reader)
            }
        }
        reader.endObject()
        // A key that never appeared leaves its local null, so an object with only token fails on
        // subject, the next field checked.
        return StudyLogRequest(
            token = token ?: throw Util.missingProperty("token", "token", reader),
            subject = subject ?: throw Util.missingProperty("subject", "subject", reader),
            minutes = minutes ?: throw Util.missingProperty("minutes", "minutes", reader),
            topic = topic ?: throw Util.missingProperty("topic", "topic", reader),
            rating = rating ?: throw Util.missingProperty("rating", "rating", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: StudyLogRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("token")
        stringAdapter.toJson(writer, value_.token)
        writer.name("subject")
        stringAdapter.toJson(writer, value_.subject)
        writer.name("minutes")
        intAdapter.toJson(writer, value_.minutes)
        writer.name("topic")
        stringAdapter.toJson(writer, value_.topic)
        writer.name("rating")
        intAdapter.toJson(writer, value_.rating)
        writer.endObject()
    }
}
