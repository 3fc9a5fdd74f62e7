/*
 * Reads and writes CheckRequest as a JSON object with the string keys action and phone, and one
 * String adapter serves both. fromJson walks the object key by key and records in mask0 whether
 * action arrived. It then builds the result with the plain constructor, or with a reflected
 * constructor that fills in action's default; that constructor is cached in constructorRef. phone
 * is required in both paths, and toJson writes both keys in a fixed order.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CheckRequestJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<CheckRequest>() {
    /**
     * Index order here matches the when branches below: 0 is action, 1 is phone.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("action", "phone")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "action"
    )

    @Volatile
    private var constructorRef: Constructor<CheckRequest>? = null

    override fun toString(): String = "GeneratedJsonAdapter(CheckRequest)"

    override fun fromJson(reader: JsonReader): CheckRequest {
        var action: String? = null
        var phone: String? = null
        // All bits set means every defaulted parameter is still missing; reading action clears bit
        // 0, turning -1 into -2.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are dropped, name and value both, so extra fields never make
                    // parsing fail.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null for action throws instead of being stored, because the
                    // property is non-null.
                    action = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("action", "action", reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    phone = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("phone", "phone", reader)
                }
                else -> {}
            }
        }
        reader.endObject()
        // -2 means action was read, so the plain constructor can be used and no reflection is
        // needed.
        if (mask0 == -2) {
            return if (phone != null) CheckRequest(
                action = action as String,
                phone = phone
            ) else throw Util.missingProperty("phone", "phone", reader)
        } else {
            // Here mask0 is still -1, as for {"phone":"1"}; passing it with a null action makes
            // this constructor use action's default. The lookup runs only while constructorRef is
            // empty, and later calls reuse the cached result.
            val localConstructor: Constructor<CheckRequest> = this.constructorRef ?: CheckRequest::class.java.getDeclaredConstructor(
                String::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it
            }
            // call constructor
            if (phone != null) return localConstructor.newInstance(action, phone, mask0, null)
            else throw Util.missingProperty("phone", "phone", reader)
        }
    }

    override fun toJson(writer: JsonWriter, value: CheckRequest?) {
        if (value == null) {
            // Only non-null values are written; callers that need to write null must wrap the
            // adapter with nullSafe().
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("action")
        stringAdapter.toJson(writer, value.action)
        writer.name("phone")
        stringAdapter.toJson(writer, value.phone)
        writer.endObject()
    }
}
