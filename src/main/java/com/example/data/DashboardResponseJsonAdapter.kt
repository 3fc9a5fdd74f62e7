/*
 * Converts DashboardResponse to and from a JSON object with seven keys. fromJson reads each known
 * key through an adapter for its type and throws at once on a null for ok, todayMinutes or streak.
 * It also records in mask0 whether hourlyToday appeared. After endObject it builds the result with
 * the plain constructor when hourlyToday was present, and otherwise with the reflective defaults
 * constructor cached in constructorRef. toJson writes every key in the same order as options.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Moshi adapter for [DashboardResponse].
 *
 * `hourlyToday` is the only property with a default value.
 */
@Suppress("GeneratedCode")
class DashboardResponseJsonAdapter(moshi: Moshi) : JsonAdapter<DashboardResponse>() {

    /**
     * The positions give the fromJson branch numbers, so hourlyToday is 6 and its mask bit is 0x40
     * (1 shl 6).
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("ok", "profile", "todayMinutes", "streak", "subjects", "recentLogs", "hourlyToday")

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.java, emptySet(), "ok")

    private val nullableProfileDtoAdapter: JsonAdapter<ProfileDto?> =
        moshi.adapter(ProfileDto::class.java, emptySet(), "profile")

    /**
     * Shared by todayMinutes and streak; Integer.TYPE requests the adapter for primitive int.
     */
    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Integer.TYPE, emptySet(), "todayMinutes")

    private val nullableListOfSubjectDtoAdapter: JsonAdapter<List<SubjectDto>?> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, SubjectDto::class.java),
            emptySet(),
            "subjects",
        )

    private val nullableListOfRecentLogDtoAdapter: JsonAdapter<List<RecentLogDto>?> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, RecentLogDto::class.java),
            emptySet(),
            "recentLogs",
        )

    /**
     * The boxed Integer class is used because list elements are objects.
     */
    private val nullableListOfIntAdapter: JsonAdapter<List<Int>?> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, java.lang.Integer::class.java),
            emptySet(),
            "hourlyToday",
        )

    @Volatile
    private var constructorRef: Constructor<DashboardResponse>? = null

    override fun fromJson(reader: JsonReader): DashboardResponse {
        // Every bit starts set; only bit 6 is ever cleared, when the hourlyToday key is read.
        var mask0 = -1
        var ok: Boolean? = null
        var profile: ProfileDto? = null
        var todayMinutes: Int? = null
        var streak: Int? = null
        var subjects: List<SubjectDto>? = null
        var recentLogs: List<RecentLogDto>? = null
        var hourlyToday: List<Int>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name — skip name AND value to stay in sync
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    ok = booleanAdapter.fromJson(reader)
                    if (ok == null) {
                        throw Util.unexpectedNull("ok", "ok", reader)
                    }
                }
                1 -> {
                    // profile, subjects and recentLogs accept null and have no mask bit, so an
                    // absent key and a null value give the same result.
                    profile = nullableProfileDtoAdapter.fromJson(reader)
                }
                2 -> {
                    todayMinutes = intAdapter.fromJson(reader)
                    if (todayMinutes == null) {
                        throw Util.unexpectedNull("todayMinutes", "todayMinutes", reader)
                    }
                }
                3 -> {
                    streak = intAdapter.fromJson(reader)
                    if (streak == null) {
                        throw Util.unexpectedNull("streak", "streak", reader)
                    }
                }
                4 -> {
                    subjects = nullableListOfSubjectDtoAdapter.fromJson(reader)
                }
                5 -> {
                    recentLogs = nullableListOfRecentLogDtoAdapter.fromJson(reader)
                }
                6 -> {
                    // An explicit null still counts as present and clears bit 6.
                    hourlyToday = nullableListOfIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x40.inv()
                }
            }
        }
        reader.endObject()
        // Example: a body that contains hourlyToday leaves mask0 equal to ~0x40 and takes this
        // branch. Without that key, mask0 stays -1 and the else branch runs.
        if (mask0 == 0x40.inv()) {
            return DashboardResponse(
                ok = ok ?: throw Util.missingProperty("ok", "ok", reader),
                profile = profile,
                todayMinutes = todayMinutes ?: throw Util.missingProperty("todayMinutes", "todayMinutes", reader),
                streak = streak ?: throw Util.missingProperty("streak", "streak", reader),
                subjects = subjects,
                recentLogs = recentLogs,
                hourlyToday = hourlyToday,
            )
        } else {
            // The parameter types follow the constructor: primitive boolean, ProfileDto, two ints
            // and three Lists, then the int mask and the marker type.
            val localConstructor = constructorRef
                ?: DashboardResponse::class.java.getDeclaredConstructor(
                    Boolean::class.javaPrimitiveType,
                    ProfileDto::class.java,
                    Integer.TYPE,
                    Integer.TYPE,
                    List::class.java,
                    List::class.java,
                    List::class.java,
                    Integer.TYPE,
                    Util.DEFAULT_CONSTRUCTOR_MARKER,
                ).also { constructorRef = it }
            // A missing ok, todayMinutes or streak throws missingProperty here, checked in that
            // order, before the constructor runs. Because bit 6 is still set, the constructor
            // substitutes the default for hourlyToday.
            return localConstructor.newInstance(
                ok ?: throw Util.missingProperty("ok", "ok", reader),
                profile,
                todayMinutes ?: throw Util.missingProperty("todayMinutes", "todayMinutes", reader),
                streak ?: throw Util.missingProperty("streak", "streak", reader),
                subjects,
                recentLogs,
                hourlyToday,
                mask0,
                null,
            )
        }
    }

    /**
     * Null fields go to the nullable adapters, but a null for the whole value is rejected below.
     */
    override fun toJson(writer: JsonWriter, value_: DashboardResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("ok")
        booleanAdapter.toJson(writer, value_.ok)
        writer.name("profile")
        nullableProfileDtoAdapter.toJson(writer, value_.profile)
        writer.name("todayMinutes")
        intAdapter.toJson(writer, value_.todayMinutes)
        writer.name("streak")
        intAdapter.toJson(writer, value_.streak)
        writer.name("subjects")
        nullableListOfSubjectDtoAdapter.toJson(writer, value_.subjects)
        writer.name("recentLogs")
        nullableListOfRecentLogDtoAdapter.toJson(writer, value_.recentLogs)
        writer.name("hourlyToday")
        nullableListOfIntAdapter.toJson(writer, value_.hourlyToday)
        writer.endObject()
    }

    /**
     * Capacity 39 is the exact length of the result: 21 characters of prefix, 17 of the class name
     * and 1 for the parenthesis.
     */
    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("DashboardResponse").append(')')
    }
}
