/*
 * Converts RecoveryThreadRequest to and from JSON with Moshi, mapping recovery_key and ticket_id
 * to their Kotlin names. fromJson reads fields in any order into locals and clears a bit in mask0
 * for each defaulted parameter (action, body) it sees. It then builds the object through the
 * primary constructor or through a reflected defaults constructor cached in constructorRef. toJson
 * writes all four fields in a fixed order.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RecoveryThreadRequestJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<RecoveryThreadRequest>() {
    /**
     * Index order here is what selectName returns and what the when branches in fromJson match on.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("action", "recovery_key",
        "ticket_id", "body")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "action")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
        "ticketId")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "body")

    /**
     * Filled on the first read that lacks a defaulted field; concurrent first reads may each look
     * it up, and any of the results works.
     */
    @Volatile
    private var constructorRef: Constructor<RecoveryThreadRequest>? = null

    override fun fromJson(reader: JsonReader): RecoveryThreadRequest {
        var action: String? = null
        var recoveryKey: String? = null
        var ticketId: Int? = null
        var body: String? = null
        // Bits cleared here mark defaulted parameters that were present in the JSON
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    action = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("action",
                        "action", reader)
                    // Bit 0 is the action parameter; clearing it stops the defaults constructor
                    // from replacing the parsed value.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> recoveryKey = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "recoveryKey", "recovery_key", reader)
                2 -> ticketId = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ticketId",
                    "ticket_id", reader)
                3 -> {
                    body = nullableStringAdapter.fromJson(reader)
                    // Bit 3 is body; it is cleared even for an explicit JSON null.
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                -1 -> {
                    // selectName gives -1 for keys outside options, so unknown fields are
                    // discarded.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffff6 is -1 with bits 0 and 3 cleared, so both action and body were read and action
        // is known non-null.
        if (mask0 == 0xfffffff6.toInt()) {
            // All defaulted parameters were present, so the primary constructor can be used
            return RecoveryThreadRequest(
                action = action as String,
                recoveryKey = recoveryKey ?: throw Util.missingProperty("recoveryKey",
                    "recovery_key", reader),
                ticketId = ticketId ?: throw Util.missingProperty("ticketId", "ticket_id", reader),
                body = body
            )
        }
        // Reached when action or body was absent. Example: JSON with only recovery_key and
        // ticket_id leaves mask0 at -1, so the constructor uses the defaults for both action and
        // body.
        val localConstructor: Constructor<RecoveryThreadRequest> = this.constructorRef
            ?: RecoveryThreadRequest::class.java.getDeclaredConstructor(String::class.java,
                String::class.java, Int::class.javaPrimitiveType, String::class.java,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                .also { this.constructorRef = it }
        // The trailing mask0 and null fill the mask and marker parameters; required fields still
        // throw missingProperty when absent.
        return localConstructor.newInstance(
            action,
            recoveryKey ?: throw Util.missingProperty("recoveryKey", "recovery_key", reader),
            ticketId ?: throw Util.missingProperty("ticketId", "ticket_id", reader),
            body,
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value_: RecoveryThreadRequest?) {
        // Nulls are rejected here; callers needing them wrap the adapter with nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("action")
        stringAdapter.toJson(writer, value_.action)
        writer.name("recovery_key")
        stringAdapter.toJson(writer, value_.recoveryKey)
        writer.name("ticket_id")
        intAdapter.toJson(writer, value_.ticketId)
        writer.name("body")
        nullableStringAdapter.toJson(writer, value_.body)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(RecoveryThreadRequest)"
}
