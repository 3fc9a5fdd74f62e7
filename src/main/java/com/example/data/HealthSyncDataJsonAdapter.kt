/*
 * Reads and writes HealthSyncData as a JSON object with a single "date" key. fromJson records in a
 * bitmask whether "date" was seen. If it was, fromJson calls the constructor directly. If not, it
 * calls Kotlin's default-arguments constructor through reflection and caches that Constructor
 * across calls. toJson always writes the key, with a null value when date is null.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class HealthSyncDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<HealthSyncData>() {
    private val options: JsonReader.Options = JsonReader.Options.of("date")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "date")

    @Volatile
    private var constructorRef: Constructor<HealthSyncData>? = null

    override fun toString(): String = "GeneratedJsonAdapter(HealthSyncData)"

    override fun fromJson(reader: JsonReader): HealthSyncData {
        var localDate: String? = null
        // All bits start set, meaning "use the default". Bit 0 is cleared once "date" is read,
        // even when its value is JSON null.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    localDate = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: {"date":null} leaves 0xfffffffe and builds with date = null. {} leaves -1, so
        // bit 0 tells the reflective constructor to apply the class's own default.
        if (mask0 == 0xfffffffe.toInt()) {
            return HealthSyncData(
                date = localDate
            )
        } else {
            val localConstructor = constructorRef ?:
                HealthSyncData::class.java.getDeclaredConstructor(String::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
            return localConstructor.newInstance(
                localDate,
                mask0,
                null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: HealthSyncData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("date")
        nullableStringAdapter.toJson(writer, value_.date)
        writer.endObject()
    }
}
