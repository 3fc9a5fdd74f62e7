/*
 * Converts ScreenTimeGetData to and from JSON with the optional keys rows and days. fromJson
 * clears one mask bit for each key it sees. Unless both keys were seen, it builds the object
 * through the reflective defaults constructor, which it caches after the first lookup. toJson
 * always writes both keys, null or not.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ScreenTimeGetDataJsonAdapter(moshi: Moshi) : JsonAdapter<ScreenTimeGetData>() {
    private val options: JsonReader.Options = JsonReader.Options.of("rows", "days")

    /**
     * Each list element is decoded by whatever adapter Moshi provides for ScreenTimeRowDto.
     */
    private val nullableListOfScreenTimeRowDtoAdapter:
            JsonAdapter<List<ScreenTimeRowDto>?> =
            moshi.adapter<List<ScreenTimeRowDto>?>(Types.newParameterizedType(List::class.java,
            ScreenTimeRowDto::class.java), emptySet(), "rows")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter<Int?>(Int::class.javaObjectType,
            emptySet(), "days")

    /**
     * Filled lazily on the first fromJson call that is missing a key; racing threads may each
     * store the same lookup.
     */
    @Volatile
    private var constructorRef: Constructor<ScreenTimeGetData>? = null

    override fun toString(): String = "GeneratedJsonAdapter(ScreenTimeGetData)"

    override fun fromJson(reader: JsonReader): ScreenTimeGetData {
        var rows: List<ScreenTimeRowDto>? = null
        var days: Int? = null
        // Bit 0 tracks rows and bit 1 tracks days; a key counts as seen even when its value is
        // JSON null.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    rows = nullableListOfScreenTimeRowDtoAdapter.fromJson(reader)
                    mask = mask and 1.inv()
                }
                1 -> {
                    days = nullableIntAdapter.fromJson(reader)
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
        // -4 has both low bits cleared. Example: {"rows":[]} ends at -2 and {"days":7} at -3, so
        // the defaults constructor supplies the missing one. Both defaults in ScreenTimeGetData
        // are null, so an absent key and an explicit null give the same result.
        return if (mask == -4) {
            // All parameters with reflection-default values are present
            ScreenTimeGetData(
                    rows = rows,
                    days = days
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<ScreenTimeGetData> =
                this.constructorRef ?: ScreenTimeGetData::class.java.getDeclaredConstructor(List::class.java,
                        Int::class.javaObjectType, Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            localConstructor.newInstance(
                    rows,
                    days,
                    mask,
                    null
            )
        }
    }

    /**
     * Nulls are passed to the nullable adapters; whether a null pair appears in the output depends
     * on the writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value_: ScreenTimeGetData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("rows")
        nullableListOfScreenTimeRowDtoAdapter.toJson(writer, value_.rows)
        writer.name("days")
        nullableIntAdapter.toJson(writer, value_.days)
        writer.endObject()
    }
}
