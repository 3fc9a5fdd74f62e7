/*
 * Converts HealthGetData to and from a JSON object with the keys rows and days. fromJson delegates
 * the array to a Moshi list adapter and the number to a nullable Int adapter, clearing one mask
 * bit for each key it finds. If both keys were found, it uses the normal constructor. Otherwise it
 * uses the cached synthetic default-argument constructor. toJson writes both keys, including null
 * values.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class HealthGetDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<HealthGetData>() {

    private val options: JsonReader.Options =
        JsonReader.Options.of("rows", "days")

    /**
     * The element type is passed as a parameterized List, so Moshi decodes each array entry with
     * its adapter for HealthRowDto.
     */
    private val nullableListOfHealthRowDtoAdapter: JsonAdapter<List<HealthRowDto>?> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, HealthRowDto::class.java),
            emptySet(),
            "rows"
        )

    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "days")

    @Volatile
    private var constructorRef: Constructor<HealthGetData>? = null

    /**
     * Capacity 35 is the exact length of "GeneratedJsonAdapter(HealthGetData)".
     */
    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("HealthGetData").append(')')
    }

    override fun fromJson(reader: JsonReader): HealthGetData {
        // Cleared bits mark defaulted parameters that were present in the JSON
        var mask = -1

        var rows: List<HealthRowDto>? = null
        var days: Int? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null is kept as null and still clears bit 0, the same
                    // result as the default.
                    rows = nullableListOfHealthRowDtoAdapter.fromJson(reader)
                    mask = mask and 1.inv()
                }
                1 -> {
                    days = nullableIntAdapter.fromJson(reader)
                    mask = mask and 2.inv()
                }
            }
        }
        reader.endObject()

        // -1 with bits 0 and 1 cleared is -4, meaning both rows and days appeared and no default
        // is needed.
        if (mask == -4) {
            return HealthGetData(rows = rows, days = days)
        } else {
            val localConstructor: Constructor<HealthGetData> =
                constructorRef
                    ?: HealthGetData::class.java.getDeclaredConstructor(
                        List::class.java,
                        Int::class.javaObjectType,
                        Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER
                    ).also { constructorRef = it }

            // mask keeps a set bit for each absent key, so that field takes its declared default
            // of null.
            return localConstructor.newInstance(rows, days, mask, null)
        }
    }

    override fun toJson(writer: JsonWriter, value: HealthGetData?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("rows")
        nullableListOfHealthRowDtoAdapter.toJson(writer, value.rows)
        writer.name("days")
        nullableIntAdapter.toJson(writer, value.days)
        writer.endObject()
    }
}
