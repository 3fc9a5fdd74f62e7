/*
 * Converts SessionResponse to and from a JSON object with a required boolean ok and an optional,
 * nullable id. fromJson fails when ok is null or absent. An absent or null id just leaves id null.
 * No presence mask is kept, since there are no defaults to fill.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SessionResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<SessionResponse>() {
    /**
     * Index 0 is ok and index 1 is id, matching the when branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("ok", "id")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
        emptySet(), "ok")

    /**
     * Boxed Int type, so id can be null.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
        "id")

    /**
     * Capacity 37 is the result length: 21 + 15 + 1.
     */
    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(").append("SessionResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): SessionResponse {
        var ok: Boolean? = null
        var id: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    ok = booleanAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("ok", "ok", reader)
                }
                1 -> {
                    // Unlike ok, there is no null check: a JSON null and an absent id both yield
                    // null.
                    id = nullableIntAdapter.fromJson(reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: {"id":5} fails with missingProperty for ok, while {"ok":true} gives ok = true
        // and id = null.
        return SessionResponse(
            ok = ok ?: throw Util.missingProperty("ok", "ok", reader),
            id = id
        )
    }

    override fun toJson(writer: JsonWriter, value_: SessionResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("ok")
        booleanAdapter.toJson(writer, value_.ok)
        writer.name("id")
        nullableIntAdapter.toJson(writer, value_.id)
        writer.endObject()
    }
}
