/*
 * Converts ForgotResponse to and from a JSON object with the keys ok, message, ticket_id and
 * tracked. fromJson reads each known key with the adapter for its type and clears one mask bit per
 * key. If all four keys were read, the values go straight to the primary constructor. Otherwise
 * the cached synthetic constructor fills in the defaults for the keys that were absent. toJson
 * writes all four keys in declaration order.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ForgotResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ForgotResponse>() {

    /**
     * Index order here (0 ok, 1 message, 2 ticket_id, 3 tracked) is what the when branches in
     * fromJson rely on.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("ok", "message", "ticket_id", "tracked")

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.java, emptySet(), "ok")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "message")

    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "ticketId")

    /**
     * Boxed Boolean is used rather than the primitive one, matching the nullable tracked property.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "tracked")

    @Volatile
    private var constructorRef: Constructor<ForgotResponse>? = null

    /**
     * Capacity 36 is the exact length of "GeneratedJsonAdapter(ForgotResponse)": 21 + 14 + 1.
     */
    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("ForgotResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): ForgotResponse {
        // Cleared bits mark defaulted parameters that were present in the JSON
        var mask = -1

        // ok starts as false to match its declared default; when the key is absent, the synthetic
        // constructor supplies the default anyway.
        var ok: Boolean? = false
        var message: String? = null
        var ticketId: Int? = null
        var tracked: Boolean? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null for ok throws because the property is non-null, while
                    // a missing ok key is allowed.
                    ok = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("ok", "ok", reader)
                    mask = mask and 1.inv()
                }
                1 -> {
                    message = nullableStringAdapter.fromJson(reader)
                    mask = mask and 2.inv()
                }
                2 -> {
                    ticketId = nullableIntAdapter.fromJson(reader)
                    mask = mask and 4.inv()
                }
                3 -> {
                    tracked = nullableBooleanAdapter.fromJson(reader)
                    mask = mask and 8.inv()
                }
            }
        }
        reader.endObject()

        // Each key clears its own bit (1, 2, 4, 8), so -1 with all four cleared is -16, and the
        // values can go to the primary constructor unchanged.
        if (mask == -16) {
            return ForgotResponse(
                ok = ok as Boolean,
                message = message,
                ticketId = ticketId,
                tracked = tracked
            )
        } else {
            val localConstructor: Constructor<ForgotResponse> =
                constructorRef
                    ?: ForgotResponse::class.java.getDeclaredConstructor(
                        Boolean::class.javaPrimitiveType,
                        String::class.java,
                        Int::class.javaObjectType,
                        Boolean::class.javaObjectType,
                        Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER
                    ).also { constructorRef = it }

            // ok is never null at this point; the elvis only satisfies the primitive boolean
            // parameter, and the set bits in mask decide which arguments are defaulted.
            return localConstructor.newInstance(
                ok ?: false,
                message,
                ticketId,
                tracked,
                mask,
                null
            )
        }
    }

    /**
     * Every key is written even when its value is null; whether the null pairs appear in the
     * output depends on the writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value: ForgotResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("ok")
        booleanAdapter.toJson(writer, value.ok)
        writer.name("message")
        nullableStringAdapter.toJson(writer, value.message)
        writer.name("ticket_id")
        nullableIntAdapter.toJson(writer, value.ticketId)
        writer.name("tracked")
        nullableBooleanAdapter.toJson(writer, value.tracked)
        writer.endObject()
    }
}
