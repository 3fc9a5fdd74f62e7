/*
 * Converts ScreenTimeGetResponse to and from a JSON object with the optional keys ok and data. The
 * nested data object goes to the adapter Moshi supplies for ScreenTimeGetData. Reading uses the
 * same mask scheme as the data adapter. When both keys are seen, mask is -4 and the direct
 * constructor is used; otherwise the cached reflective defaults constructor is used.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ScreenTimeGetResponseJsonAdapter(moshi: Moshi) : JsonAdapter<ScreenTimeGetResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("ok", "data")

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter<Boolean?>(Boolean::class.javaObjectType,
            emptySet(), "ok")

    private val nullableScreenTimeGetDataAdapter: JsonAdapter<ScreenTimeGetData?> =
            moshi.adapter<ScreenTimeGetData?>(ScreenTimeGetData::class.java, emptySet(), "data")

    @Volatile
    private var constructorRef: Constructor<ScreenTimeGetResponse>? = null

    override fun toString(): String = "GeneratedJsonAdapter(ScreenTimeGetResponse)"

    override fun fromJson(reader: JsonReader): ScreenTimeGetResponse {
        var ok: Boolean? = null
        var data: ScreenTimeGetData? = null
        // Bit 0 is cleared for ok and bit 1 for data; for example, {"ok":true} ends at -2, so the
        // defaults constructor gives data its null default.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    ok = nullableBooleanAdapter.fromJson(reader)
                    mask = mask and 1.inv()
                }
                1 -> {
                    data = nullableScreenTimeGetDataAdapter.fromJson(reader)
                    mask = mask and 2.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return if (mask == -4) {
            // All parameters with reflection-default values are present
            ScreenTimeGetResponse(
                    ok = ok,
                    data = data
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<ScreenTimeGetResponse> =
                this.constructorRef ?: ScreenTimeGetResponse::class.java.getDeclaredConstructor(Boolean::class.javaObjectType,
                        ScreenTimeGetData::class.java, Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            localConstructor.newInstance(
                    ok,
                    data,
                    mask,
                    null
            )
        }
    }

    /**
     * Only ok and data are written; the derived rows and days getters are not part of the JSON.
     */
    override fun toJson(writer: JsonWriter, value_: ScreenTimeGetResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("ok")
        nullableBooleanAdapter.toJson(writer, value_.ok)
        writer.name("data")
        nullableScreenTimeGetDataAdapter.toJson(writer, value_.data)
        writer.endObject()
    }
}
