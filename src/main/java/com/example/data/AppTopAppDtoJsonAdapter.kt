/*
 * Converts AppTopAppDto to and from a JSON object with keys "package", "label" and "minutes".
 * fromJson reads each known key into a local through a delegate adapter, records seen keys in a
 * three-bit mask, then builds the object directly when all three appeared or through a cached
 * reflective constructor that fills the rest from defaults. toJson writes all three keys. One
 * String adapter serves both string fields.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AppTopAppDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<AppTopAppDto>() {
    /**
     * "package" is the JSON name for packageName; the order sets the index used in the when
     * branches and the mask bit, e.g. "minutes" is index 2 and bit 0x4.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("package", "label", "minutes")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java, emptySet(), "packageName")

    /**
     * Int::class.javaObjectType asks for the boxed Integer adapter, so a JSON null reads as null
     * instead of failing as a primitive int would.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter<Int?>(Int::class.javaObjectType, emptySet(), "minutes")

    // Cached synthetic defaults constructor, used when some properties are absent from the JSON.
    @Volatile
    private var constructorRef: Constructor<AppTopAppDto>? = null

    /**
     * Returns "GeneratedJsonAdapter(AppTopAppDto)", exactly 34 characters, matching the capacity.
     */
    override fun toString(): String = buildString(34) {
            append("GeneratedJsonAdapter(").append("AppTopAppDto").append(')') }

    override fun fromJson(reader: JsonReader): AppTopAppDto {
        var packageName: String? = null
        var label: String? = null
        var minutes: Int? = null
        // Each cleared bit marks a property that was present in the JSON.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    packageName = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x1.inv()
                }
                1 -> {
                    label = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x2.inv()
                }
                2 -> {
                    minutes = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x4.inv()
                }
            }
        }
        reader.endObject()
        // 0xfffffff8 is -1 with bits 0x1, 0x2 and 0x4 cleared; {"label":"x"} leaves 0xfffffffd, so
        // packageName and minutes come from their defaults via the constructor below.
        if (mask0 == 0xfffffff8.toInt()) {
            return AppTopAppDto(
                `packageName` = packageName,
                `label` = label,
                `minutes` = minutes,
            )
        }
        // Parameters must match the defaults constructor: the three properties with minutes boxed
        // as Integer, then the primitive int mask and the marker.
        val localConstructor: Constructor<AppTopAppDto> = this.constructorRef
            ?: AppTopAppDto::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                Int::class.javaObjectType,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            ).also { this.constructorRef = it }
        return localConstructor.newInstance(
            packageName,
            label,
            minutes,
            mask0,
            null,
        )
    }

    /**
     * Writes "package" rather than the property name, so output keys round-trip through fromJson.
     */
    override fun toJson(writer: JsonWriter, value_: AppTopAppDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("package")
        nullableStringAdapter.toJson(writer, value_.`packageName`)
        writer.name("label")
        nullableStringAdapter.toJson(writer, value_.`label`)
        writer.name("minutes")
        nullableIntAdapter.toJson(writer, value_.`minutes`)
        writer.endObject()
    }
}
