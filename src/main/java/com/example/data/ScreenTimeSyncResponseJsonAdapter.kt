/*
 * Converts sync responses to and from JSON with Moshi. fromJson reads "ok" and "error" and records
 * in a bitmask whether "error" appeared. It builds the object directly when "error" was read, or
 * otherwise through a cached reflective constructor that applies error's default. toJson writes
 * both keys.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ScreenTimeSyncResponseJsonAdapter(moshi: Moshi) :
    JsonAdapter<ScreenTimeSyncResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of(
            "ok",
            "error",
            )

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
            "ok")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "error")

    /**
     * Filled on the first reflective lookup and reused afterwards; two threads missing at once
     * each look it up, and either result is kept.
     */
    @Volatile
    private var constructorRef: Constructor<ScreenTimeSyncResponse>? = null

    override fun toString(): String = "GeneratedJsonAdapter(ScreenTimeSyncResponse)"

    override fun fromJson(reader: JsonReader): ScreenTimeSyncResponse {
        var ok: Boolean? = null
        var error: String? = null
        // All bits start set; reading "error", even as null, clears bit 1, the only defaulted
        // parameter.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit null for ok throws here; a missing ok throws only after the loop.
                0 -> ok = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ok", "ok",
                        reader)
                1 -> {
                    error = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Matches only when "error" was read. For example, {"ok":true} leaves mask0 at -1, so the
        // reflective constructor sets error to its default.
        if (mask0 == 0xfffffffd.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return ScreenTimeSyncResponse(
                ok = ok ?: throw Util.missingProperty("ok", "ok", reader),
                error = error
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<ScreenTimeSyncResponse> =
                this.constructorRef ?:
                    ScreenTimeSyncResponse::class.java.getDeclaredConstructor(Boolean::class.java,
                    String::class.java, Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                        this.constructorRef = it
                    }
            return localConstructor.newInstance(ok ?: throw Util.missingProperty("ok", "ok",
                    reader), error, mask0, null)
        }
    }

    /**
     * A null error goes through the nullable adapter, so whether the "error" key is written
     * depends on the writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value_: ScreenTimeSyncResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("ok")
        booleanAdapter.toJson(writer, value_.ok)
        writer.name("error")
        nullableStringAdapter.toJson(writer, value_.error)
        writer.endObject()
    }
}
