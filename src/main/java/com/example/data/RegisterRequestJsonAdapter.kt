/*
 * Converts RegisterRequest to and from a JSON object with the keys action, phone, name and
 * password. fromJson reads the keys in any order into locals and records in a bit mask whether
 * action was seen. It then builds the object through the plain constructor, or, when action is
 * missing, through the Kotlin defaults constructor, which it finds by reflection and caches.
 * toJson always writes all four keys in a fixed order.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RegisterRequestJsonAdapter(moshi: Moshi) : JsonAdapter<RegisterRequest>() {
    /**
     * The index of each name here is what selectName returns, so this order must match the when
     * branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("action", "phone", "name", "password")

    /**
     * One String adapter serves all four properties; the "action" argument only labels it.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, emptySet(), "action")

    /**
     * Looked up on the first fromJson call that lacks action, then reused; concurrent first calls
     * may each look it up, and the last write wins.
     */
    @Volatile
    private var constructorRef: Constructor<RegisterRequest>? = null

    override fun toString(): String = "GeneratedJsonAdapter(RegisterRequest)"

    override fun fromJson(reader: JsonReader): RegisterRequest {
        var action: String? = null
        var phone: String? = null
        var name: String? = null
        var password: String? = null
        // Starts with every bit set; bit 0 is cleared when action is read, so -2 means action was
        // present and -1 means it was absent.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    action = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("action", "action", reader)
                    mask = mask and 1.inv()
                }
                // A JSON null for phone, name or password throws at once, as for action; a
                // repeated key overwrites the earlier value.
                1 -> phone = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("phone", "phone", reader)
                2 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
                3 -> password = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("password", "password", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue discards the whole value, nested arrays and objects included, so
                    // the reader stays on the next name.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: {"phone":"1","name":"a","password":"p"} leaves mask at -1, so the else branch
        // runs and RegisterRequest's own default fills action. With action present, mask is -2,
        // and action!! cannot fail because a null action has already thrown.
        return if (mask == -2) {
            // All parameters with reflection-default values are present
            RegisterRequest(
                    action = action!!,
                    phone = phone ?: throw Util.missingProperty("phone", "phone", reader),
                    name = name ?: throw Util.missingProperty("name", "name", reader),
                    password = password ?: throw Util.missingProperty("password", "password", reader)
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<RegisterRequest> =
                this.constructorRef ?: RegisterRequest::class.java.getDeclaredConstructor(String::class.java,
                        String::class.java, String::class.java, String::class.java, Int::class.java,
                        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // The trailing mask tells the defaults constructor which parameters to replace with
            // defaults, and the null fills the marker slot; phone, name and password are still
            // required here.
            localConstructor.newInstance(
                    action,
                    phone ?: throw Util.missingProperty("phone", "phone", reader),
                    name ?: throw Util.missingProperty("name", "name", reader),
                    password ?: throw Util.missingProperty("password", "password", reader),
                    mask,
                    null
            )
        }
    }

    /**
     * A null RegisterRequest is rejected rather than written as JSON null.
     */
    override fun toJson(writer: JsonWriter, value_: RegisterRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("action")
        stringAdapter.toJson(writer, value_.action)
        writer.name("phone")
        stringAdapter.toJson(writer, value_.phone)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("password")
        stringAdapter.toJson(writer, value_.password)
        writer.endObject()
    }
}
