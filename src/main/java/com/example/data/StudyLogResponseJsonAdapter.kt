/*
 * Converts StudyLogResponse to and from JSON with Moshi. Reading skips every member except ok,
 * then requires ok to have appeared with a non-null value before it builds the response. Writing
 * emits ok as the only member.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class StudyLogResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<StudyLogResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("ok")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
        emptySet(), "ok")

    /**
     * 38 is the exact length: 21 for the prefix with its parenthesis, 16 for StudyLogResponse and
     * 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(38) {
            append("GeneratedJsonAdapter(").append("StudyLogResponse").append(')') }

    override fun fromJson(reader: JsonReader): StudyLogResponse {
        var ok: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                // A JSON null fails here, and a repeated ok keeps its last value.
                0 -> ok = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ok", "ok",
                    reader)
            }
        }
        reader.endObject()
        // An object with no ok key, such as {}, throws missingProperty here.
        return StudyLogResponse(
            ok = ok ?: throw Util.missingProperty("ok", "ok", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: StudyLogResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("ok")
        booleanAdapter.toJson(writer, value_.ok)
        writer.endObject()
    }
}
