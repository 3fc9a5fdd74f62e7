/*
 * Reads and writes AboutResponse as JSON with Moshi, including the optional nested about and data
 * objects, which go through the AboutPayloadDto adapter taken from the same Moshi instance.
 * fromJson collects six fields and clears one mask bit for each key it sees. It builds the object
 * directly when all six appeared, or through the cached default-argument constructor when any was
 * missing. toJson emits the six keys in option order.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AboutResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<AboutResponse>() {
    /**
     * Positions 0 to 5 in this list are the indexes selectName returns, and they must match the
     * when cases in fromJson.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("title", "body", "version", "feats", "about", "data")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
        "title")

    private val nullableListOfListOfStringAdapter: JsonAdapter<List<List<String>>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, Types.newParameterizedType(List::class.java,
                String::class.java)), emptySet(), "feats")

    /**
     * Shared by the about and data keys, so both nested objects are parsed and written the same
     * way.
     */
    private val nullableAboutPayloadDtoAdapter: JsonAdapter<AboutPayloadDto?> =
        moshi.adapter(AboutPayloadDto::class.java, emptySet(), "about")

    /**
     * The constructor lookup is cached after its first use and shared by later calls on this
     * adapter instance.
     */
    @Volatile
    private var constructorRef: Constructor<AboutResponse>? = null

    override fun toString(): String = buildString(35) {
            append("GeneratedJsonAdapter(").append("AboutResponse").append(')')
        }

    override fun fromJson(reader: JsonReader): AboutResponse {
        var title: String? = null
        var body: String? = null
        var version: String? = null
        var feats: List<List<String>>? = null
        var about: AboutPayloadDto? = null
        var `data`: AboutPayloadDto? = null
        // All bits start set; bits 0 through 5 are cleared as title, body, version, feats, about
        // and data are read.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Keys outside the six options are dropped together with their whole value.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    title = nullableStringAdapter.fromJson(reader)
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
                4 -> {
                    about = nullableAboutPayloadDtoAdapter.fromJson(reader)
                    // Bit 4 is about; the nested adapter consumes the entire inner object before
                    // the loop moves to the next key.
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    `data` = nullableAboutPayloadDtoAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
            }
        }
        reader.endObject()
        // The six low bits are clear only when every key was present, so no defaults are needed.
        if (mask0 == 0xffffffc0.toInt()) {
            return AboutResponse(
                title = title,
                body = body,
                version = version,
                feats = feats,
                about = about,
                data = `data`,
            )
        } else {
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<AboutResponse> = this.constructorRef ?:
                    AboutResponse::class.java.getDeclaredConstructor(String::class.java, String::class.java, String::class.java, List::class.java, AboutPayloadDto::class.java, AboutPayloadDto::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            return localConstructor.newInstance(
                title,
                body,
                version,
                feats,
                about,
                `data`,
                mask0,
                null,
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: AboutResponse?) {
        if (value_ == null) {
            // A null value is refused; a nullSafe() wrapper is needed to write JSON null.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("title")
        nullableStringAdapter.toJson(writer, value_.title)
        writer.name("body")
        nullableStringAdapter.toJson(writer, value_.body)
        writer.name("version")
        nullableStringAdapter.toJson(writer, value_.version)
        writer.name("feats")
        nullableListOfListOfStringAdapter.toJson(writer, value_.feats)
        // A present nested object is written through the payload adapter as its own object with
        // four keys.
        writer.name("about")
        nullableAboutPayloadDtoAdapter.toJson(writer, value_.about)
        writer.name("data")
        nullableAboutPayloadDtoAdapter.toJson(writer, value_.`data`)
        writer.endObject()
    }
}
