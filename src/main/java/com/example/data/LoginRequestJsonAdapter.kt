/*
 * Converts a LoginRequest to and from a JSON object with the keys action, phone and password.
 * fromJson reads the keys in any order into nullable locals and records in a bit mask whether
 * action appeared. It then builds the object with the primary constructor, or with the Kotlin
 * default-argument constructor so that a missing action becomes "login". toJson always writes all
 * three keys in a fixed order.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/** Moshi adapter for [LoginRequest]. */
class LoginRequestJsonAdapter(moshi: Moshi) : JsonAdapter<LoginRequest>() {

    /**
     * selectName returns 0, 1 or 2 in this order, which matches the when branches in fromJson, and
     * returns -1 for any other name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("action", "phone", "password")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "action")

    /**
     * The cached default-argument constructor is volatile so that a reference stored by one thread
     * is seen by others; two concurrent first calls may each look it up.
     */
    @Volatile
    private var constructorRef: Constructor<LoginRequest>? = null

    override fun fromJson(reader: JsonReader): LoginRequest {
        var action: String? = null
        var phone: String? = null
        var password: String? = null
        // When bit 0 is set, action keeps its default; starting from -1, reading action clears
        // that bit and leaves -2.
        var mask = -1

        reader.beginObject()
        while (reader.hasNext()) {
            // If a key appears twice, the later value replaces the earlier one.
            when (reader.selectName(options)) {
                0 -> {
                    action = stringAdapter.fromJson(reader)
                    mask = mask and 0x1.inv() // `action` present (Kotlin default-param case only applies if truly absent)
                    if (action == null) throw Util.unexpectedNull("action", "action", reader)
                }
                1 -> {
                    phone = stringAdapter.fromJson(reader)
                    if (phone == null) throw Util.unexpectedNull("phone", "phone", reader)
                }
                2 -> {
                    password = stringAdapter.fromJson(reader)
                    if (password == null) throw Util.unexpectedNull("password", "password", reader)
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // A mask of -2 means action was read; phone and password have no defaults, so they are
        // still checked for absence here.
        if (mask == -2) {
            // `action` was read — call the primary constructor directly.
            return LoginRequest(
                action = action!!,
                phone = phone ?: throw Util.missingProperty("phone", "phone", reader),
                password = password ?: throw Util.missingProperty("password", "password", reader)
            )
        }

        // `action` absent: use the synthetic default-argument constructor, looked up once and cached.
        val constructor = this.constructorRef ?: LoginRequest::class.java.getDeclaredConstructor(
            String::class.java,
            String::class.java,
            String::class.java,
            Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER
        ).also { this.constructorRef = it }
        // With the mask still -1, bit 0 makes the constructor ignore the null action and use
        // "login". The trailing null fills the marker parameter.
        return constructor.newInstance(
            action,
            phone ?: throw Util.missingProperty("phone", "phone", reader),
            password ?: throw Util.missingProperty("password", "password", reader),
            mask,
            null
        )
    }

    /**
     * action is written even when it equals its default.
     */
    override fun toJson(writer: JsonWriter, value_: LoginRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("action")
        stringAdapter.toJson(writer, value_.action)
        writer.name("phone")
        stringAdapter.toJson(writer, value_.phone)
        writer.name("password")
        stringAdapter.toJson(writer, value_.password)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(LoginRequest)"
}
