/*
 * Converts SubjectDto to and from a JSON object with Moshi. Reading matches member names to
 * indexes in a fixed option list and collects the values into nullable locals. It builds the
 * object after the closing brace. The six scalar fields must be present and non-null, while
 * recentTopics is passed through as read. Writing emits all seven fields in one fixed order.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class SubjectDtoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SubjectDto>() {
    /**
     * These positions are the indexes the when in fromJson matches, from title at 0 to
     * recentTopics at 6, so reordering one requires reordering the other.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("title", "minutesToday",
        "minutesThisWeek", "totalSessions", "averageSessionMinutes", "longestSessionMinutes",
        "recentTopics")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "title")

    /**
     * Looked up for the primitive int type and shared by all five counters; minutesToday only
     * names a property for the lookup.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
        emptySet(), "minutesToday")

    /**
     * Built from the parameterized type List of String, so the element type is known when the
     * array is read.
     */
    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
        "recentTopics")

    /**
     * 32 is the exact length: 21 for the prefix with its parenthesis, 10 for SubjectDto and 1 for
     * the closing parenthesis.
     */
    override fun toString(): String = buildString(32) {
            append("GeneratedJsonAdapter(").append("SubjectDto").append(')') }

    override fun fromJson(reader: JsonReader): SubjectDto {
        var title: String? = null
        var minutesToday: Int? = null
        var minutesThisWeek: Int? = null
        var totalSessions: Int? = null
        var averageSessionMinutes: Int? = null
        var longestSessionMinutes: Int? = null
        // Unlike the other locals, null is also a valid final value here, so an absent key and an
        // explicit null both end as null.
        var recentTopics: List<String>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Member order in the input does not matter, and a repeated name keeps its last value.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                // A JSON null in any of the six required fields fails here, naming the field and
                // the reader path.
                0 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title",
                    "title", reader)
                1 -> minutesToday = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "minutesToday", "minutesToday", reader)
                2 -> minutesThisWeek = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "minutesThisWeek", "minutesThisWeek", reader)
                3 -> totalSessions = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "totalSessions", "totalSessions", reader)
                4 -> averageSessionMinutes = intAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("averageSessionMinutes", "averageSessionMinutes", reader)
                5 -> longestSessionMinutes = intAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("longestSessionMinutes", "longestSessionMinutes", reader)
                // There is no null check, so the result is kept as it is, null included.
                6 -> recentTopics = nullableListOfStringAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        // A required local that is still null means its key never appeared, so an object with only
        // title fails on minutesToday; recentTopics needs no key.
        return SubjectDto(
            title = title ?: throw Util.missingProperty("title", "title", reader),
            minutesToday = minutesToday ?: throw Util.missingProperty("minutesToday",
                "minutesToday", reader),
            minutesThisWeek = minutesThisWeek ?: throw Util.missingProperty("minutesThisWeek",
                "minutesThisWeek", reader),
            totalSessions = totalSessions ?: throw Util.missingProperty("totalSessions",
                "totalSessions", reader),
            averageSessionMinutes = averageSessionMinutes ?: throw
                    Util.missingProperty("averageSessionMinutes", "averageSessionMinutes", reader),
            longestSessionMinutes = longestSessionMinutes ?: throw
                    Util.missingProperty("longestSessionMinutes", "longestSessionMinutes", reader),
            recentTopics = recentTopics
        )
    }

    /**
     * Always names recentTopics and hands its value, null included, to the list adapter.
     */
    override fun toJson(writer: JsonWriter, value_: SubjectDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("title")
        stringAdapter.toJson(writer, value_.title)
        writer.name("minutesToday")
        intAdapter.toJson(writer, value_.minutesToday)
        writer.name("minutesThisWeek")
        intAdapter.toJson(writer, value_.minutesThisWeek)
        writer.name("totalSessions")
        intAdapter.toJson(writer, value_.totalSessions)
        writer.name("averageSessionMinutes")
        intAdapter.toJson(writer, value_.averageSessionMinutes)
        writer.name("longestSessionMinutes")
        intAdapter.toJson(writer, value_.longestSessionMinutes)
        writer.name("recentTopics")
        nullableListOfStringAdapter.toJson(writer, value_.recentTopics)
        writer.endObject()
    }
}
