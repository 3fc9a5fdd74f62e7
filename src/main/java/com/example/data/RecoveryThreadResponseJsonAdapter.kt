/*
 * Converts RecoveryThreadResponse to and from JSON with Moshi, where every constructor parameter
 * has a default. fromJson collects ok, ticket and error and marks each one seen by clearing its
 * bit in mask0. It uses the primary constructor only when all three appeared; otherwise it calls a
 * reflected defaults constructor cached in constructorRef. toJson writes all three fields in a
 * fixed order.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RecoveryThreadResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<RecoveryThreadResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("ok", "ticket", "error")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
        emptySet(), "ok")

    private val nullableTicketItemAdapter: JsonAdapter<TicketItem?> =
        moshi.adapter(TicketItem::class.java, emptySet(), "ticket")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "error")

    /**
     * Cached after the first partial payload, so later partial reads reuse the stored constructor
     * instead of repeating the reflective lookup.
     */
    @Volatile
    private var constructorRef: Constructor<RecoveryThreadResponse>? = null

    override fun fromJson(reader: JsonReader): RecoveryThreadResponse {
        // Starts as false rather than null, so a missing ok still passes a value to the primitive
        // Boolean slot of the defaults constructor, which then substitutes its own default.
        var ok: Boolean? = false
        var ticket: TicketItem? = null
        var error: String? = null
        // Bits cleared here mark defaulted parameters that were present in the JSON
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null for ok throws, since the field is non-null.
                    ok = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ok", "ok", reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    // ticket and error accept JSON null, which still counts as present.
                    ticket = nullableTicketItemAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    error = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffff8 means bits 0, 1 and 2 were all cleared.
        if (mask0 == 0xfffffff8.toInt()) {
            // All defaulted parameters were present, so the primary constructor can be used
            return RecoveryThreadResponse(
                ok = ok as Boolean,
                ticket = ticket,
                error = error
            )
        }
        // Example: {"ok":true} leaves mask0 at 0xfffffffe, so this path keeps ok and defaults
        // ticket and error to null.
        val localConstructor: Constructor<RecoveryThreadResponse> = this.constructorRef
            ?: RecoveryThreadResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
                TicketItem::class.java, String::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER)
                .also { this.constructorRef = it }
        return localConstructor.newInstance(
            ok,
            ticket,
            error,
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value_: RecoveryThreadResponse?) {
        // Rejects null values; use nullSafe() for nullable output.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("ok")
        booleanAdapter.toJson(writer, value_.ok)
        writer.name("ticket")
        nullableTicketItemAdapter.toJson(writer, value_.ticket)
        writer.name("error")
        nullableStringAdapter.toJson(writer, value_.error)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(RecoveryThreadResponse)"
}
