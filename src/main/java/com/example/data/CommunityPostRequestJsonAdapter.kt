/*
 * Converts CommunityPostRequest to and from a JSON object with the keys action, token, body, name
 * and phone. fromJson reads each known key with one of two String adapters and clears a bit in
 * mask0 for every defaulted property it meets. After endObject the mask picks the plain
 * constructor or the reflective defaults constructor, which is cached in constructorRef. toJson
 * writes all five keys in a fixed order.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Moshi adapter for [CommunityPostRequest].
 *
 * `name` and `phone` are optional; `action` has a default value.
 */
@Suppress("GeneratedCode")
class CommunityPostRequestJsonAdapter(moshi: Moshi) : JsonAdapter<CommunityPostRequest>() {

    /**
     * The position of each key is its branch number in fromJson: action 0, token 1, body 2, name
     * 3, phone 4.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("action", "token", "body", "name", "phone")

    /**
     * Shared by action, token and body; a JSON null for any of them is rejected by the checks in
     * fromJson, not by this adapter.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "action")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "name")

    /**
     * Two threads may both look up the constructor on first use; each stores an equivalent value.
     */
    @Volatile
    private var constructorRef: Constructor<CommunityPostRequest>? = null

    override fun fromJson(reader: JsonReader): CommunityPostRequest {
        // Every bit starts set. Bit 0 (action), bit 3 (name) and bit 4 (phone) are cleared when
        // their key appears, so a bit still set means the default is used.
        var mask0 = -1
        var action: String? = null
        var token: String? = null
        var body: String? = null
        var name: String? = null
        var phone: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    action = stringAdapter.fromJson(reader)
                    if (action == null) {
                        throw Util.unexpectedNull("action", "action", reader)
                    }
                    mask0 = mask0 and 0x1.inv()
                }
                1 -> {
                    token = stringAdapter.fromJson(reader)
                    if (token == null) {
                        throw Util.unexpectedNull("token", "token", reader)
                    }
                }
                2 -> {
                    body = stringAdapter.fromJson(reader)
                    if (body == null) {
                        throw Util.unexpectedNull("body", "body", reader)
                    }
                }
                3 -> {
                    // An explicit null is kept and still clears bit 3, so it counts as present.
                    name = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x8.inv()
                }
                4 -> {
                    phone = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10.inv()
                }
            }
        }
        reader.endObject()
        // All defaulted properties (action, name, phone) were present in the JSON.
        if (mask0 == 0x19.inv()) {
            // The cast holds because bit 0 is cleared only after action passed its null check.
            return CommunityPostRequest(
                action = action as String,
                token = token ?: throw Util.missingProperty("token", "token", reader),
                body = body ?: throw Util.missingProperty("body", "body", reader),
                name = name,
                phone = phone,
            )
        } else {
            // Example: {"token":"t","body":"b","name":null} leaves mask0 at ~0x8. Bits 0 and 4
            // stay set, so this constructor supplies defaults for action and phone, while name
            // stays null.
            val localConstructor = constructorRef ?: CommunityPostRequest::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                Integer.TYPE,
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            ).also { constructorRef = it }
            // A missing token or body throws here, after the whole object has been read; token is
            // checked first.
            return localConstructor.newInstance(
                action,
                token ?: throw Util.missingProperty("token", "token", reader),
                body ?: throw Util.missingProperty("body", "body", reader),
                name,
                phone,
                mask0,
                null,
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: CommunityPostRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("action")
        stringAdapter.toJson(writer, value_.action)
        writer.name("token")
        stringAdapter.toJson(writer, value_.token)
        writer.name("body")
        stringAdapter.toJson(writer, value_.body)
        writer.name("name")
        nullableStringAdapter.toJson(writer, value_.name)
        writer.name("phone")
        nullableStringAdapter.toJson(writer, value_.phone)
        writer.endObject()
    }

    /**
     * Capacity 42 is the exact length of the result: 21 characters of prefix, 20 of the class name
     * and 1 for the parenthesis.
     */
    override fun toString(): String = buildString(42) {
        append("GeneratedJsonAdapter(").append("CommunityPostRequest").append(')')
    }
}
