/*
 * Converts TopAppDto to and from JSON for Moshi. fromJson walks the object's keys through the
 * options table and skips unknown keys. It reads package and label with one string adapter and
 * minutes with an int adapter. All three fields are required, so a JSON null fails at once, and a
 * key still missing after the loop fails when the object is built; no defaults or mask are used.
 * toJson writes the three keys in a fixed order, with package for packageName.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("ClassName", "RedundantVisibilityModifier", "RemoveRedundantQualifierName", "UNUSED_PARAMETER", "UNCHECKED_CAST", "USELESS_CAST", "VARIABLE_IN_LAMBDA")
public class TopAppDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<TopAppDto>() {
    /**
     * Indexes follow this order: 0 is package, 1 is label and 2 is minutes.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "package",
        "label",
        "minutes",
    )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "packageName",
    )

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.javaPrimitiveType,
        emptySet(),
        "minutes",
    )

    override fun toString(): String = buildString(31) {
            append("GeneratedJsonAdapter").append('(').append("TopAppDto").append(')')
    }

    public override fun fromJson(reader: JsonReader): TopAppDto {
        // The locals stay nullable so that a key that never appeared can be detected after the
        // loop.
        var packageName: String? = null
        var label: String? = null
        var minutes: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    packageName = stringAdapter.fromJson(reader)
                    // The error names both the Kotlin property and the JSON key, here packageName
                    // and package.
                    if (packageName == null) {
                        throw Util.unexpectedNull("packageName", "package", reader)
                    }
                }

                1 -> {
                    label = stringAdapter.fromJson(reader)
                    if (label == null) {
                        throw Util.unexpectedNull("label", "label", reader)
                    }
                }

                2 -> {
                    minutes = intAdapter.fromJson(reader)
                    if (minutes == null) {
                        throw Util.unexpectedNull("minutes", "minutes", reader)
                    }
                }
            }
        }
        reader.endObject()
        // Example: {"package":"a","label":"b"} arrives here with minutes still null, so
        // missingProperty is thrown for minutes before any object is built.
        return TopAppDto(
            packageName = packageName ?: throw Util.missingProperty("packageName", "package", reader),
            label = label ?: throw Util.missingProperty("label", "label", reader),
            minutes = minutes ?: throw Util.missingProperty("minutes", "minutes", reader)
        )
    }

    public override fun toJson(writer: JsonWriter, value_: TopAppDto?): Unit {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("package")
        stringAdapter.toJson(writer, value_.packageName)

        writer.name("label")
        stringAdapter.toJson(writer, value_.label)

        writer.name("minutes")
        intAdapter.toJson(writer, value_.minutes)

        writer.endObject()
    }
}
