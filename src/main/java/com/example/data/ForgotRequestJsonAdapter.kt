/*
 * Converts ForgotRequest to and from a JSON object with the keys action, phone and recovery_key.
 * fromJson reads the object in one pass and keeps a bit mask of which defaulted fields appeared.
 * If both appeared, it calls the normal constructor. Otherwise it calls Kotlin's synthetic
 * default-argument constructor, so each absent field gets its declared default. That constructor
 * is found by reflection on first need and then reused from constructorRef. toJson writes all
 * three keys in a fixed order.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ForgotRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ForgotRequest>() {

    /**
     * selectName returns the index into this list (0 action, 1 phone, 2 recovery_key), so any
     * reordering must be matched in the when branches of fromJson.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("action", "phone", "recovery_key")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "action")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "recoveryKey")

    /**
     * Volatile so that a constructor found by one thread is visible to the others; if two threads
     * race, both just repeat the same lookup.
     */
    @Volatile
    private var constructorRef: Constructor<ForgotRequest>? = null

    /**
     * Capacity 35 is the exact length of "GeneratedJsonAdapter(ForgotRequest)": 21 + 13 + 1.
     */
    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("ForgotRequest").append(')')
    }

    override fun fromJson(reader: JsonReader): ForgotRequest {
        // Cleared bits mark defaulted parameters that were present in the JSON
        var mask = -1

        // These start as null so that an absent key can be detected; action may stay null because
        // its mask bit then stays set and its default replaces it.
        var action: String? = null
        var phone: String? = null
        var recoveryKey: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are skipped together with their values, so extra fields do not
                    // break parsing.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null throws because action is non-null; a repeated key simply
                    // overwrites the earlier value.
                    action = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("action", "action", reader)
                    mask = mask and 1.inv()
                }
                1 -> {
                    phone = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("phone", "phone", reader)
                }
                2 -> {
                    recoveryKey = nullableStringAdapter.fromJson(reader)
                    mask = mask and 4.inv()
                }
            }
        }
        reader.endObject()

        // Reading action clears bit 0 and reading recovery_key clears bit 2, so -1 with both
        // cleared is -6; phone has no default, so its bit is never touched.
        if (mask == -6) {
            return ForgotRequest(
                action = action as String,
                phone = phone ?: throw Util.missingProperty("phone", "phone", reader),
                recoveryKey = recoveryKey
            )
        } else {
            val localConstructor: Constructor<ForgotRequest> =
                constructorRef
                    ?: ForgotRequest::class.java.getDeclaredConstructor(
                        String::class.java,
                        String::class.java,
                        String::class.java,
                        Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER
                    ).also { constructorRef = it }

            // The mask tells the synthetic constructor which arguments to replace with their
            // defaults, and the final null fills its marker parameter.
            return localConstructor.newInstance(
                action,
                phone ?: throw Util.missingProperty("phone", "phone", reader),
                recoveryKey,
                mask,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: ForgotRequest?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("action")
        stringAdapter.toJson(writer, value.action)
        writer.name("phone")
        stringAdapter.toJson(writer, value.phone)
        writer.name("recovery_key")
        nullableStringAdapter.toJson(writer, value.recoveryKey)
        writer.endObject()
    }
}
