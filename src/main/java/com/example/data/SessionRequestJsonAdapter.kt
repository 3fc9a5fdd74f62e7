/*
 * Converts SessionRequest to and from a JSON object whose six properties are all required and
 * non-null. fromJson reads names in any order into nullable locals and rejects an explicit JSON
 * null at once. After the object closes, it rejects any property that never appeared. With no
 * defaults to fill, the primary constructor is always used. toJson writes all six names in a fixed
 * order.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SessionRequestJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<SessionRequest>() {
    /**
     * Indexes match the when branches in fromJson; -1 means any other name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("token",
        "subject",
        "topic",
        "minutes",
        "rating",
        "completed")

    /**
     * Shared by token, subject and topic.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "token")

    /**
     * Shared by minutes and rating; the ?: checks in fromJson still guard against a null result.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
        "minutes")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
        emptySet(), "completed")

    /**
     * Capacity 36 is the result length: 21 + 14 + 1.
     */
    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("SessionRequest").append(')')
    }

    override fun fromJson(reader: JsonReader): SessionRequest {
        // Null here means not yet seen; a repeated name overwrites the earlier value.
        var token: String? = null
        var subject: String? = null
        var topic: String? = null
        var minutes: Int? = null
        var rating: Int? = null
        var completed: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null fails here with unexpectedNull, before the rest of the
                    // object is read.
                    token = stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("token", "token", reader)
                }
                1 -> {
                    subject = stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("subject", "subject", reader)
                }
                2 -> {
                    topic = stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("topic", "topic", reader)
                }
                3 -> {
                    minutes = intAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("minutes", "minutes", reader)
                }
                4 -> {
                    rating = intAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("rating", "rating", reader)
                }
                5 -> {
                    completed = booleanAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("completed", "completed", reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // An absent property fails with missingProperty. The checks run in argument order, so only
        // the first absent one is reported. Example: if topic and rating are both absent, the
        // error names topic.
        return SessionRequest(
            token = token ?: throw Util.missingProperty("token", "token", reader),
            subject = subject ?: throw Util.missingProperty("subject", "subject", reader),
            topic = topic ?: throw Util.missingProperty("topic", "topic", reader),
            minutes = minutes ?: throw Util.missingProperty("minutes", "minutes", reader),
            rating = rating ?: throw Util.missingProperty("rating", "rating", reader),
            completed = completed ?: throw Util.missingProperty("completed", "completed", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: SessionRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Names are written in the same order as options.
        writer.beginObject()
        writer.name("token")
        stringAdapter.toJson(writer, value_.token)
        writer.name("subject")
        stringAdapter.toJson(writer, value_.subject)
        writer.name("topic")
        stringAdapter.toJson(writer, value_.topic)
        writer.name("minutes")
        intAdapter.toJson(writer, value_.minutes)
        writer.name("rating")
        intAdapter.toJson(writer, value_.rating)
        writer.name("completed")
        booleanAdapter.toJson(writer, value_.completed)
        writer.endObject()
    }
}
