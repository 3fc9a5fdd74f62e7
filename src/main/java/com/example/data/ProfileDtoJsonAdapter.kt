/*
 * Converts ProfileDto to and from JSON with Moshi. fromJson reads each key into a local nullable
 * holder by matching its name against options, then builds the DTO and throws if a required field
 * never appeared. toJson writes all eleven fields in a fixed order. The delegate adapters are
 * fetched from Moshi once, in the constructor, and both directions reuse them.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class ProfileDtoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ProfileDto>() {

    /**
     * The index of each name here must match the when branches in fromJson, because selectName
     * returns the position, so "goal" yields 5 and "minutesToday" yields 10.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id",
        "name",
        "phone",
        "grade",
        "school",
        "goal",
        "favorites",
        "weakest",
        "joinedDate",
        "streak",
        "minutesToday",
    )

    /**
     * One adapter serves all five required string fields, and a JSON null read through it comes
     * back as null, which fromJson turns into an unexpectedNull error.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "id")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "goal")

    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, String::class.java),
            emptySet(),
            "favorites",
        )

    /**
     * Uses the primitive int type, and the same instance handles both streak and minutesToday.
     */
    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "streak")

    /**
     * Fields may arrive in any order; if a key repeats, the later value overwrites the earlier
     * one.
     */
    override fun fromJson(reader: JsonReader): ProfileDto {
        // Every holder starts as null, so a null after the loop means the key was absent, which is
        // how missing required fields are detected.
        var id: String? = null
        var name: String? = null
        var phone: String? = null
        var grade: String? = null
        var school: String? = null
        var goal: String? = null
        var favorites: List<String>? = null
        var weakest: List<String>? = null
        var joinedDate: String? = null
        var streak: Int? = null
        var minutesToday: Int? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns -1 for any key that is not listed in options.
            when (reader.selectName(options)) {
                0 ->
                    id = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("id", "id", reader)

                1 ->
                    name = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("name", "name", reader)

                2 ->
                    phone = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("phone", "phone", reader)

                3 ->
                    grade = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("grade", "grade", reader)

                4 ->
                    school = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("school", "school", reader)

                // These four optional fields accept JSON null or absence and simply stay null.
                5 -> goal = nullableStringAdapter.fromJson(reader)
                6 -> favorites = nullableListOfStringAdapter.fromJson(reader)
                7 -> weakest = nullableListOfStringAdapter.fromJson(reader)
                8 -> joinedDate = nullableStringAdapter.fromJson(reader)
                9 ->
                    streak = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("streak", "streak", reader)

                10 ->
                    minutesToday = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "minutesToday",
                            "minutesToday",
                            reader,
                        )

                -1 -> {
                    // Unknown keys are skipped together with their values, so extra fields in the
                    // input are ignored and do not cause errors.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Required fields are checked only after the whole object has been consumed; a missing one
        // throws missingProperty.
        return ProfileDto(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            name = name ?: throw Util.missingProperty("name", "name", reader),
            phone = phone ?: throw Util.missingProperty("phone", "phone", reader),
            grade = grade ?: throw Util.missingProperty("grade", "grade", reader),
            school = school ?: throw Util.missingProperty("school", "school", reader),
            goal = goal,
            favorites = favorites,
            weakest = weakest,
            joinedDate = joinedDate,
            streak = streak ?: throw Util.missingProperty("streak", "streak", reader),
            minutesToday =
                minutesToday
                    ?: throw Util.missingProperty("minutesToday", "minutesToday", reader),
        )
    }

    /**
     * Writes a non-null ProfileDto as a JSON object, naming each field and then delegating its
     * value to the matching adapter.
     */
    override fun toJson(writer: JsonWriter, value: ProfileDto?) {
        // A null top-level value is rejected here; callers that need to write nulls must wrap this
        // adapter with nullSafe().
        if (value == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values.",
            )
        }
        // Null optional fields are still passed to their adapters, and whether they appear in the
        // output depends on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("phone")
        stringAdapter.toJson(writer, value.phone)
        writer.name("grade")
        stringAdapter.toJson(writer, value.grade)
        writer.name("school")
        stringAdapter.toJson(writer, value.school)
        writer.name("goal")
        nullableStringAdapter.toJson(writer, value.goal)
        writer.name("favorites")
        nullableListOfStringAdapter.toJson(writer, value.favorites)
        writer.name("weakest")
        nullableListOfStringAdapter.toJson(writer, value.weakest)
        writer.name("joinedDate")
        nullableStringAdapter.toJson(writer, value.joinedDate)
        writer.name("streak")
        intAdapter.toJson(writer, value.streak)
        writer.name("minutesToday")
        intAdapter.toJson(writer, value.minutesToday)
        writer.endObject()
    }

    /**
     * Returns a fixed label naming the adapter and its target type.
     */
    override fun toString(): String =
        buildString(32) { append("GeneratedJsonAdapter(").append("ProfileDto").append(')') }
}
