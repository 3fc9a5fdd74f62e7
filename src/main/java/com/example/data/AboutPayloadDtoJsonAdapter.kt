/*
 * Converts AboutPayloadDto to and from JSON with Moshi's streaming reader and writer. fromJson
 * matches each key against a fixed option list and passes its value to a nested adapter for
 * strings or for lists of string lists. It also records in a bitmask which fields appeared. When
 * every field appeared it calls the plain constructor; otherwise it uses the Kotlin
 * default-argument constructor, found by reflection once and then cached, so absent fields keep
 * their declared defaults. toJson writes the four keys in the same order.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AboutPayloadDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<AboutPayloadDto>() {
    /**
     * Option indexes 0 to 3 follow this key order and are the cases in fromJson's when, so
     * reordering these names would assign values to the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("title", "body", "version", "feats")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
        "title")

    private val nullableListOfListOfStringAdapter: JsonAdapter<List<List<String>>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, Types.newParameterizedType(List::class.java,
                String::class.java)), emptySet(), "feats")

    @Volatile
    private var constructorRef: Constructor<AboutPayloadDto>? = null

    override fun toString(): String = buildString(37) {
            append("GeneratedJsonAdapter(").append("AboutPayloadDto").append(')')
        }

    override fun fromJson(reader: JsonReader): AboutPayloadDto {
        var title: String? = null
        var body: String? = null
        var version: String? = null
        var feats: List<List<String>>? = null
        // Starts with all 32 bits set; each field read clears its own bit, so a low bit still set
        // marks a field absent from the JSON.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys and their values, including nested objects, are skipped rather
                    // than rejected.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    title = nullableStringAdapter.fromJson(reader)
                    // Bit 0 is title; a repeated key clears the same bit again and its last value
                    // wins.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    body = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    version = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    feats = nullableListOfListOfStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
            }
        }
        reader.endObject()
        // Only when title, body, version and feats were all read are the four low bits clear, and
        // the direct constructor runs.
        if (mask0 == 0xfffffff0.toInt()) {
            return AboutPayloadDto(
                title = title,
                body = body,
                version = version,
                feats = feats,
            )
        } else {
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<AboutPayloadDto> = this.constructorRef ?:
                    AboutPayloadDto::class.java.getDeclaredConstructor(String::class.java, String::class.java, String::class.java, List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            return localConstructor.newInstance(
                title,
                body,
                version,
                feats,
                mask0,
                null,
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: AboutPayloadDto?) {
        if (value_ == null) {
            // A null value is refused here; calling nullSafe() on the adapter makes it write JSON
            // null instead.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // All four names are written even for null values; whether a null pair shows up in the
        // output depends on the writer's serializeNulls setting.
        writer.name("title")
        nullableStringAdapter.toJson(writer, value_.title)
        writer.name("body")
        nullableStringAdapter.toJson(writer, value_.body)
        writer.name("version")
        nullableStringAdapter.toJson(writer, value_.version)
        writer.name("feats")
        nullableListOfListOfStringAdapter.toJson(writer, value_.feats)
        writer.endObject()
    }
}
