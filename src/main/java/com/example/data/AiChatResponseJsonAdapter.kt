/*
 * Converts AiChatResponse to and from a JSON object with the keys reply, ms and data, and hands
 * each value to a nullable adapter taken from the Moshi instance. fromJson records in a bit mask
 * which keys appeared. When all three are present, it calls the primary constructor. Otherwise it
 * calls a reflectively found constructor that receives the mask, so absent fields take their
 * declared defaults. toJson writes all three keys in a fixed order.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AiChatResponseJsonAdapter(moshi: Moshi) : JsonAdapter<AiChatResponse>() {
    /**
     * Filled on the first reflective lookup and reused by later fromJson calls. It is volatile so
     * that a reference stored by one thread is seen by others. Two threads racing only repeat the
     * lookup.
     */
    @Volatile
    private var constructorRef: Constructor<AiChatResponse>? = null

    /**
     * The option indexes 0, 1 and 2 match the branches in fromJson, and selectName returns -1 for
     * any other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("reply", "ms", "data")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "reply")

    /**
     * Int::class.javaObjectType requests the boxed Integer adapter, so a JSON null for ms reads as
     * null instead of failing as a primitive would.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "ms")

    private val nullableAiPayloadDtoAdapter: JsonAdapter<AiPayloadDto?> = moshi.adapter(AiPayloadDto::class.java,
            emptySet(), "data")

    public override fun toString(): String = buildString(36) {
            append("GeneratedJsonAdapter(").append("AiChatResponse").append(')')
        }

    public override fun fromJson(reader: JsonReader): AiChatResponse {
        var reply: String? = null
        var ms: Int? = null
        var data: AiPayloadDto? = null
        // mask0 starts as all ones, and each read clears one bit: bit 0 for reply, bit 1 for ms,
        // bit 2 for data. A key present with an explicit null still clears its bit, so that null
        // replaces any default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    reply = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    ms = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    data = nullableAiPayloadDtoAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffff8 is -1 with its low three bits cleared, meaning every key was seen. For
        // example, reading only reply and data leaves 0xfffffffa, so the reflective branch runs
        // with the ms bit still set.
        if (mask0 == 0xfffffff8.toInt()) {
            // All parameters were read, invoke the constructor directly
            @Suppress("UNCHECKED_CAST", "RedundantSuppression")
            return AiChatResponse(
                reply = reply,
                ms = ms,
                data = data
            )
        } else {
            // Reflective access has default masks in the constructor
            @Suppress("UNCHECKED_CAST", "RedundantSuppression")
            val localConstructor: Constructor<AiChatResponse> = this.constructorRef ?:
                AiChatResponse::class.java.getDeclaredConstructor(String::class.java, Int::class.javaObjectType,
                        AiPayloadDto::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // mask0 and a null marker go to Kotlin's defaults constructor, where each set bit
            // makes that parameter use its declared default instead of the null passed here.
            return localConstructor.newInstance(
                reply,
                ms,
                data,
                mask0,
                null
            )
        }
    }

    public override fun toJson(writer: JsonWriter, value_: AiChatResponse?): Unit {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are always written in the order reply, ms, data, whatever order or subset was
        // present when the object was read.
        writer.beginObject()
        writer.name("reply")
        nullableStringAdapter.toJson(writer, value_.reply)
        writer.name("ms")
        nullableIntAdapter.toJson(writer, value_.ms)
        writer.name("data")
        nullableAiPayloadDtoAdapter.toJson(writer, value_.data)
        writer.endObject()
    }
}
