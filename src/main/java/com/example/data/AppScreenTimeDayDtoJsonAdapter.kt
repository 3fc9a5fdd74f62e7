/*
 * Turns a JSON object into an AppScreenTimeDayDto and back, handling both key spellings as
 * separate fields. fromJson matches each name against a fixed option table, stores the value and
 * clears one bit of a mask for each key it sees. If every key was seen, it calls the primary
 * constructor; otherwise it calls a cached defaults-aware constructor that uses the mask. toJson
 * writes all seven keys.
 */
package com.example.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AppScreenTimeDayDtoJsonAdapter(moshi: Moshi) : JsonAdapter<AppScreenTimeDayDto>() {
    /**
     * The order here fixes the indexes that selectName returns, so it must match the when branches
     * in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "date", "totalMinutes", "total_minutes", "topApps", "top_apps", "peakHour", "peak_hour"
    )

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "date")

    /**
     * The boxed Integer type lets these fields hold null.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "totalMinutes")

    private val nullableListOfAppTopAppDtoAdapter: JsonAdapter<List<AppTopAppDto>?> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, AppTopAppDto::class.java),
            emptySet(),
            "topApps"
        )

    /**
     * Volatile so a constructor cached by one thread is visible to others; concurrent first calls
     * may each look it up, and the last write wins.
     */
    @Volatile
    private var constructorRef: Constructor<AppScreenTimeDayDto>? = null

    override fun toString(): String =
        StringBuilder(41).append("GeneratedJsonAdapter(AppScreenTimeDayDto)").toString()

    override fun fromJson(reader: JsonReader): AppScreenTimeDayDto {
        reader.beginObject()
        // Each bit still set marks a parameter that was absent and takes its default value
        var mask0 = -1
        var date: String? = null
        var totalMinutes: Int? = null
        var totalMinutesSnake: Int? = null
        var topApps: List<AppTopAppDto>? = null
        var topAppsSnake: List<AppTopAppDto>? = null
        var peakHour: Int? = null
        var peakHourSnake: Int? = null

        while (reader.hasNext()) {
            // A repeated key overwrites the earlier value, and its bit stays cleared.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown names return -1 and are skipped, together with their values, so
                    // extra keys do not fail the parse.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    date = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    totalMinutes = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    totalMinutesSnake = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 4.inv()
                }
                3 -> {
                    topApps = nullableListOfAppTopAppDtoAdapter.fromJson(reader)
                    mask0 = mask0 and 8.inv()
                }
                4 -> {
                    topAppsSnake = nullableListOfAppTopAppDtoAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10.inv()
                }
                5 -> {
                    peakHour = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x20.inv()
                }
                6 -> {
                    peakHourSnake = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x40.inv()
                }
            }
        }
        reader.endObject()
        // Clearing bits 0 to 6 of -1 leaves -128, which means all seven keys were present. For
        // example, with only date and peak_hour the mask is -1 & ~1 & ~0x40 = -66, which takes the
        // constructor path below.
        if (mask0 == -128) {
            return AppScreenTimeDayDto(
                date = date,
                totalMinutes = totalMinutes,
                totalMinutesSnake = totalMinutesSnake,
                topApps = topApps,
                topAppsSnake = topAppsSnake,
                peakHour = peakHour,
                peakHourSnake = peakHourSnake
            )
        }
        // The parameter list is the seven field types, then the int mask, then the marker type;
        // the lookup runs once and the result is cached.
        val localConstructor: Constructor<AppScreenTimeDayDto> = this.constructorRef
            ?: AppScreenTimeDayDto::class.java.getDeclaredConstructor(
                String::class.java,
                Int::class.javaObjectType,
                Int::class.javaObjectType,
                List::class.java,
                List::class.java,
                Int::class.javaObjectType,
                Int::class.javaObjectType,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
        // Set bits in mask0 tell the constructor to use a field's default, which is null for every
        // field here. So a missing key and an explicit JSON null end up the same.
        return localConstructor.newInstance(
            date,
            totalMinutes,
            totalMinutesSnake,
            topApps,
            topAppsSnake,
            peakHour,
            peakHourSnake,
            mask0,
            null
        )
    }

    /**
     * A null value throws instead of writing JSON null; the adapter must be wrapped with nullSafe
     * for nullable values.
     */
    override fun toJson(writer: JsonWriter, value_: AppScreenTimeDayDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Both spellings of each field are always named. Whether null values appear in the output
        // depends on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("date")
        nullableStringAdapter.toJson(writer, value_.date)
        writer.name("totalMinutes")
        nullableIntAdapter.toJson(writer, value_.totalMinutes)
        writer.name("total_minutes")
        nullableIntAdapter.toJson(writer, value_.totalMinutesSnake)
        writer.name("topApps")
        nullableListOfAppTopAppDtoAdapter.toJson(writer, value_.topApps)
        writer.name("top_apps")
        nullableListOfAppTopAppDtoAdapter.toJson(writer, value_.topAppsSnake)
        writer.name("peakHour")
        nullableIntAdapter.toJson(writer, value_.peakHour)
        writer.name("peak_hour")
        nullableIntAdapter.toJson(writer, value_.peakHourSnake)
        writer.endObject()
    }
}
