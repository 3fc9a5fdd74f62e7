/*
 * Reads and writes TicketReplyResponse as a JSON object with the keys ok, data and error, passing
 * each value to a nullable adapter taken from Moshi. fromJson records which keys appeared in a bit
 * mask. When all three keys were seen, it builds the object directly; otherwise it uses the Kotlin
 * default-arguments constructor, so absent keys take the class defaults. toJson always emits the
 * three keys in a fixed order.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TicketReplyResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<TicketReplyResponse>() {

    /**
     * The index order here (0 ok, 1 data, 2 error) is what selectName returns, and it fixes which
     * mask bit each key clears.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("ok", "data", "error")

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType, emptySet(), "ok")

    private val nullableTicketReplyResultPayloadAdapter: JsonAdapter<TicketReplyResultPayload?> =
        moshi.adapter(TicketReplyResultPayload::class.java, emptySet(), "data")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "error")

    @Volatile
    private var constructorRef: Constructor<TicketReplyResponse>? = null

    override fun toString(): String = "GeneratedJsonAdapter(${"TicketReplyResponse"})"

    override fun fromJson(reader: JsonReader): TicketReplyResponse {
        var okValue: Boolean? = null
        var dataValue: TicketReplyResultPayload? = null
        var errorValue: String? = null

        // All bits start set, and each key that is seen clears its own bit; an explicit JSON null
        // still counts as seen.
        var mask: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    okValue = this.nullableBooleanAdapter.fromJson(reader)
                    mask = mask and -2
                }
                1 -> {
                    dataValue = this.nullableTicketReplyResultPayloadAdapter.fromJson(reader)
                    mask = mask and -3
                }
                2 -> {
                    errorValue = this.nullableStringAdapter.fromJson(reader)
                    mask = mask and -5
                }
                -1 -> {
                    // For an unknown key, selectName gives -1, and both the name and its value are
                    // discarded.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // A mask of -8 means bits 0 to 2 are all cleared, so every key was present and no defaults
        // are needed.
        if (mask == -8) {
            return TicketReplyResponse(
                ok = okValue,
                data = dataValue,
                error = errorValue
            )
        }

        val constructor = this.constructorRef
            ?: TicketReplyResponse::class.java
                .getDeclaredConstructor(
                    Boolean::class.javaObjectType,
                    TicketReplyResultPayload::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                )
                .also { this.constructorRef = it }

        // The mask tells the constructor which arguments to replace with their defaults, and the
        // trailing null fills the marker parameter.
        return constructor.newInstance(okValue, dataValue, errorValue, mask, null)
    }

    override fun toJson(writer: JsonWriter, value: TicketReplyResponse?) {
        if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")

        writer.beginObject()
        writer.name("ok")
        this.nullableBooleanAdapter.toJson(writer, value.ok)
        writer.name("data")
        this.nullableTicketReplyResultPayloadAdapter.toJson(writer, value.data)
        writer.name("error")
        this.nullableStringAdapter.toJson(writer, value.error)
        writer.endObject()
    }
}
