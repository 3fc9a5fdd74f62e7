/*
 * Converts CheckResponse to and from a JSON object holding one boolean key, exists, through a
 * Boolean adapter obtained from the Moshi instance. Reading ignores unknown keys and fails when
 * exists is absent or null; writing always emits exists.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CheckResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<CheckResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("exists")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(
        Boolean::class.java,
        emptySet(),
        "exists"
    )

    override fun toString(): String = "GeneratedJsonAdapter(CheckResponse)"

    override fun fromJson(reader: JsonReader): CheckResponse {
        // Stays null until the key is seen, which is how a missing exists is detected after the
        // loop.
        var exists: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unmatched keys are skipped along with their values.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    exists = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("exists", "exists", reader)
                }
                else -> {}
            }
        }
        reader.endObject()
        // This check runs only after endObject, so a missing key fails once the whole object has
        // been consumed.
        return if (exists != null) CheckResponse(exists = exists) else throw Util.missingProperty("exists", "exists", reader)
    }

    override fun toJson(writer: JsonWriter, value: CheckResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("exists")
        booleanAdapter.toJson(writer, value.exists)
        writer.endObject()
    }
}
