/*
 * Converts TicketsResponse to and from JSON for Moshi. fromJson walks the object's keys, passes
 * each known value to a nested adapter, skips unknown keys, and clears one bit in mask0 for each
 * key it meets. When both keys were seen it calls the primary constructor. Otherwise a cached
 * reflected constructor receives the mask and a marker, so the defaults fill the absent fields.
 * toJson writes both keys in a fixed order.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("ClassName", "RedundantVisibilityModifier", "RemoveRedundantQualifierName", "UNUSED_PARAMETER", "UNCHECKED_CAST", "USELESS_CAST", "VARIABLE_IN_LAMBDA")
public class TicketsResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<TicketsResponse>() {
    /**
     * The key order here fixes the indexes selectName returns below: 0 is tickets and 1 is data.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "tickets",
        "data",
    )

    private val nullableListOfTicketItemAdapter: JsonAdapter<List<TicketItem>?> = moshi.adapter(
        Types.newParameterizedType(List::class.java, TicketItem::class.java),
        emptySet(),
        "tickets",
    )

    private val nullableTicketsPayloadDtoAdapter: JsonAdapter<TicketsPayloadDto?> =
        moshi.adapter(TicketsPayloadDto::class.java, emptySet(), "data")

    /**
     * Filled by the first object that lacks a key and reused after that. Volatile makes a stored
     * constructor visible to other threads, and a race only repeats the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<TicketsResponse>? = null

    override fun toString(): String = buildString(37) {
            append("GeneratedJsonAdapter").append('(').append("TicketsResponse").append(')')
    }

    @Suppress("UNCHECKED_CAST")
    public override fun fromJson(reader: JsonReader): TicketsResponse {
        var tickets: List<TicketItem>? = null
        var data: TicketsPayloadDto? = null
        // Starts with all bits set. Bit 0 stands for tickets and bit 1 for data, and a bit still
        // set after the loop means that key never appeared.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    tickets = nullableListOfTicketItemAdapter.fromJson(reader)
                    // An explicit JSON null still clears the bit, so the null read here is passed
                    // on instead of the default.
                    mask0 = mask0 and (1).inv()
                }

                1 -> {
                    data = nullableTicketsPayloadDtoAdapter.fromJson(reader)
                    mask0 = mask0 and (2).inv()
                }
            }
        }
        reader.endObject()
        // All properties present: call the primary constructor directly
        if (mask0 == 0xfffffffc.toInt()) {
            return TicketsResponse(
                tickets = tickets,
                data = data,
            )
        } else {
            // Some properties absent: use the synthetic constructor so their defaults apply
            val localConstructor = this.constructorRef ?: TicketsResponse::class.java.getDeclaredConstructor(List::class.java, TicketsPayloadDto::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it
            }
            return localConstructor.newInstance(
                tickets,
                data,
                mask0,
                null
            )
        }
    }

    public override fun toJson(writer: JsonWriter, value_: TicketsResponse?): Unit {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("tickets")
        nullableListOfTicketItemAdapter.toJson(writer, value_.tickets)

        writer.name("data")
        nullableTicketsPayloadDtoAdapter.toJson(writer, value_.data)

        writer.endObject()
    }
}
