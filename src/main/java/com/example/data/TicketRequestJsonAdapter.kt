/*
 * Maps TicketRequest to and from a JSON object with the keys token, subject, body, name and phone.
 * The three required strings share stringAdapter, and the two optional ones share
 * nullableStringAdapter. A required key is rejected during the loop if its value is an explicit
 * null, and after the loop if it is absent. Only the optional keys clear bits in the mask, which
 * decides between the plain constructor and the cached defaults constructor. toJson writes all
 * five keys in declaration order.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TicketRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<TicketRequest>() {

    private val options: JsonReader.Options = JsonReader.Options.of("token", "subject", "body", "name", "phone")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "token")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "name")

    @Volatile
    private var constructorRef: Constructor<TicketRequest>? = null

    override fun toString(): String = "GeneratedJsonAdapter(${"TicketRequest"})"

    override fun fromJson(reader: JsonReader): TicketRequest {
        var tokenValue: String? = null
        var subjectValue: String? = null
        var bodyValue: String? = null
        var nameValue: String? = null
        var phoneValue: String? = null

        // Only bit 3 (name, cleared by -9) and bit 4 (phone, cleared by -17) ever change; the bits
        // for the three required keys stay set.
        var mask: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // Required keys never touch the mask, and a JSON null here fails at once with
                    // unexpectedNull naming the key.
                    tokenValue = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("token", "token", reader)
                }
                1 -> {
                    subjectValue = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("subject", "subject", reader)
                }
                2 -> {
                    bodyValue = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("body", "body", reader)
                }
                3 -> {
                    nameValue = this.nullableStringAdapter.fromJson(reader)
                    mask = mask and -9
                }
                4 -> {
                    phoneValue = this.nullableStringAdapter.fromJson(reader)
                    mask = mask and -17
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // A mask of -25 is -1 with bits 3 and 4 cleared, so both optional keys were present; the
        // required values are still checked, and a missing one throws missingProperty.
        if (mask == -25) {
            return TicketRequest(
                token = tokenValue ?: throw Util.missingProperty("token", "token", reader),
                subject = subjectValue ?: throw Util.missingProperty("subject", "subject", reader),
                body = bodyValue ?: throw Util.missingProperty("body", "body", reader),
                name = nameValue,
                phone = phoneValue
            )
        }

        // For example, a request with token, subject, body and name but no phone ends with a mask
        // of -9, so this path runs and phone takes its null default.
        val constructor = this.constructorRef
            ?: TicketRequest::class.java
                .getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                )
                .also { this.constructorRef = it }

        // Required values are checked in argument order, so when several are missing, the error
        // names the first one: token before subject, then subject before body.
        return constructor.newInstance(
            tokenValue ?: throw Util.missingProperty("token", "token", reader),
            subjectValue ?: throw Util.missingProperty("subject", "subject", reader),
            bodyValue ?: throw Util.missingProperty("body", "body", reader),
            nameValue,
            phoneValue,
            mask,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value: TicketRequest?) {
        if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")

        writer.beginObject()
        writer.name("token")
        this.stringAdapter.toJson(writer, value.token)
        writer.name("subject")
        this.stringAdapter.toJson(writer, value.subject)
        writer.name("body")
        this.stringAdapter.toJson(writer, value.body)
        // Optional fields go to the nullable adapter even when they are null, so whether they
        // appear in the output follows the writer's serializeNulls setting.
        writer.name("name")
        this.nullableStringAdapter.toJson(writer, value.name)
        writer.name("phone")
        this.nullableStringAdapter.toJson(writer, value.phone)
        writer.endObject()
    }
}
